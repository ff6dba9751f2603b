/*
 * Holds fixed link strings for the vendor's social pages, newsletter signup and tutorial page,
 * exposed as companion object constants and variables.
 */
package com.dorneRa.Helper

class socialurl {
    companion object {

        val FACEBOOK_URL = "https://www.facebook.com/ExamplePage"
        var FACEBOOK_PAGE_ID = "Examplepage"
        var TwiTTER_URL = "https://twitter.com/examplevendor/"
        var NEWS_LATER = "https://www.vendor.example/pages/vipsignup"
        var YOUTUBE_URL = "https://www.youtube.com/user/ExampleChannel/"

        val TUTORIALURL  = "https://www.vendor.example/pages/tutorial"



    }







}
