/*
 * Answers whether a country belongs to a continent, either from a display name or from an enum
 * constant. Each continent is an enum whose constants carry an English display name. The String
 * checks scan values() for an exact, case-sensitive match on that name, so spelling and capitals
 * must match the list exactly. The enum overloads return true for any non-null constant, because a
 * constant is always among its own enum's values(). isInUk alone compares ignoring case.
 */
package com.dorneRa.utils;

public class CountryHelper
{

    /**
     * Checks if we are in UK
     *
     * @param countryName
     * @return true if country is UK, false in any other case.
     */
    public static boolean isInUk(String countryName)
    {
        // A null name throws NullPointerException from equalsIgnoreCase, so callers must pass a
        // non-null string. Because case is ignored, "united kingdom" also returns true, while
        // isInEurope would reject that spelling.
        if (!"".equals(countryName) && countryName.equalsIgnoreCase("United Kingdom"))
        {
            return true;
        }

        return false;
    }

    /*
     * Begin the list "is in <continent> methods..."
     */

    /**
     * is in Europe
     *
     * Enum values are case sensitive
     * @param countryName
     * @return true if countryName is in Europe continent
     */
    public static boolean isInEurope(String countryName)
    {
        // Linear scan over every constant. A null name returns false rather than throwing, because
        // equals(null) is false. "france" or " France" also return false, since the match is
        // exact.
        for (Europe mEurope : Europe.values())
        {
            if (!"".equals(countryName) && mEurope.getCountryName().equals(countryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop always finds a non-null argument among values(), so the result is true for any
     * non-null constant and false only for null.
     */
    public static boolean isInEurope(Europe europe)
    {
        for (Europe mEurope : Europe.values())
        {
            if (null != europe && mEurope.equals(europe))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * is in Asia
     *
     * Enum values are case sensitive
     * @param countryName
     * @return true if countryName is in Asia continent
     */
    public static boolean isInAsia(String countryName)
    {
        // Same exact scan as isInEurope. Russia and Turkey are listed only here, so
        // isInEurope("Russia") returns false while isInAsia("Russia") returns true.
        for (Asia mAsia : Asia.values())
        {
            if (!"".equals(countryName) && mAsia.getCountryName().equals(countryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every non-null Asia constant and false for null, the same as the other enum
     * overloads.
     */
    public static boolean isInAsia(Asia asia)
    {
        for (Asia mAsia : Asia.values())
        {
            if (null != asia && mAsia.equals(asia))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * is in Africa
     *
     * Enum values are case sensitive
     * @param countryName
     * @return true if countryName is in Africa continent
     */
    public static boolean isInAfrica(String countryName)
    {
        // An exact match is required, so "Burkina Faso" returns false because the list stores
        // "Burkina".
        for (Africa mAfrica : Africa.values())
        {
            if (!"".equals(countryName) && mAfrica.getCountryName().equals(countryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every non-null Africa constant; null returns false.
     */
    public static boolean isInAfrica(Africa africa)
    {
        for (Africa mAfrica : Africa.values())
        {
            if (null != africa && mAfrica.equals(africa))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * is in South America
     *
     * Enum values are case sensitive
     * @param countryName
     * @return true if countryName is in South America continent
     */
    public static boolean isInSouthAmerica(String countryName)
    {
        // Thirteen names are checked. A null or empty name returns false.
        for (SouthAmerica mSouthAmerica : SouthAmerica.values())
        {
            if (!"".equals(countryName) && mSouthAmerica.getCountryName().equals(countryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every non-null SouthAmerica constant; null returns false.
     */
    public static boolean isInSouthAmerica(SouthAmerica southAmerica)
    {
        for (SouthAmerica mSouthAmerica : SouthAmerica.values())
        {
            if (null != southAmerica && mSouthAmerica.equals(southAmerica))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * is in North America
     *
     * Enum values are case sensitive
     * @param countryName
     * @return true if countryName is in North America continent
     */
    public static boolean isInNorthAmerica(String countryName)
    {
        // Only the four names listed in NorthAmerica match. Names absent from every enum, such as
        // "Panama", return false here and from every other String check in this class.
        for (NorthAmerica mNorthAmerica : NorthAmerica.values())
        {
            if (!"".equals(countryName) && mNorthAmerica.getCountryName().equals(countryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every non-null NorthAmerica constant; null returns false.
     */
    public static boolean isInNorthAmerica(NorthAmerica northAmerica)
    {
        for (NorthAmerica mNorthAmerica : NorthAmerica.values())
        {
            if (null != northAmerica && mNorthAmerica.equals(northAmerica))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * End the list "is in <continent> methods..."
     */

    public static enum Europe
    {
        /**
         * The continent's own name is a member, so isInEurope("Europe") returns true.
         */
        EUROPE("Europe"),
        ALBANIA("Albania"),
        ANDORRA("Andorra"),
        ARMENIA("Armenia"),
        AUSTRIA("Austria"),
        AZERBAIJAN("Azerbaijan"),
        BELARUS("Belarus"),
        BELGIUM("Belgium"),
        BOSNIA("Bosnia and Herzegovina"),
        BULGARIA("Bulgaria"),
        CROATIA("Croatia"),
        CYPRUS("Cyprus"),
        CZECH("Czech Republic"),
        DENMARK("Denmark"),
        ESTONIA("Estonia"),
        FINLAND("Finland"),
        FRANCE("France"),
        GEORGIA("Georgia"),
        GERMANY("Germany"),
        GREECE("Greece"),
        HUNGARY("Hungary"),
        ICELAND("Iceland"),
        IRELAND("Ireland"),
        ITALY("Italy"),
        LATVIA("Latvia"),
        LIECHTENSTEIN("Liechtenstein"),
        LITUANIA("Lithuania"),
        LUXEMBOURG("Luxembourg"),
        MACEDONIA("Macedonia"),
        MALTA("Malta"),
        MOLDOVA("Moldova"),
        MONACO("Monaco"),
        MONTENEGRO("Montenegro"),
        NETHERLANDS("Netherlands"),
        NORWAY("Norway"),
        POLAND("Poland"),
        PORTUGAL("Portugal"),
        ROMANIA("Romania"),
        SANMARINO("San Marino"),
        SERBIA("Serbia"),
        SLOVAKIA("Slovakia"),
        SLOVENIA("Slovenia"),
        SPAIN("Spain"),
        SWEDEN("Sweden"),
        SWITZERLAND("Switzerland"),
        UKRAINE("Ukraine"),
        /**
         * isInEurope accepts only this exact spelling, while isInUk also accepts other
         * capitalisations.
         */
        UK("United Kingdom"),
        VATICAN("Vatican City");

        /**
         * The String checks compare this stored value, not the constant's identifier. It is set
         * once by the constructor and never changed.
         */
        private String mValue;

        Europe(String strVal)
        {
            this.mValue = strVal;
        }

        /**
         * Supplies the string that isInEurope(String) compares with equals.
         */
        public String getCountryName()
        {
            return this.mValue;
        }
    }

    /**
     * Asia's enum follows the same value-and-getter shape as Europe.
     */
    public static enum Asia
    {
        AFGHANISTAN("Afghanistan"),
        BAHRAIN("Bahrain"),
        BANGLADESH("Bangladesh"),
        BHUTAN("Bhutan"),
        BRUNEI("Brunei"),
        MYANMAR("Myanmar"),
        CAMBODIA("Cambodia"),
        CHINA("China"),
        INDIA("India"),
        INDONESIA("Indonesia"),
        IRAN("Iran"),
        IRAQ("Iraq"),
        ISRAEL("Israel"),
        JAPAN("Japan"),
        JORDAN("Jordan"),
        KAZAKHSTAN("Kazakhstan"),
        KOREA_NORTH("North Korea"),
        KOREA_SOUTH("South Korea"),
        KUWAIT("Kuwait"),
        KYRGYZSTAN("Kyrgyzstan"),
        LAOS("Laos"),
        LEBANON("Lebanon"),
        MALAYSIA("Malaysia"),
        MALDIVES("Maldives"),
        MONGOLIA("Mongolia"),
        NEPAL("Nepal"),
        OMAN("Oman"),
        PAKISTAN("Pakistan"),
        PHILIPPINES("Philippines"),
        QATAR("Qatar"),
        RUSSIA("Russia"),
        SAUDI_ARABIA("Saudi Arabia"),
        SINGAPORE("Singapore"),
        SRI_LANKA("Sri Lanka"),
        SYRIA("Syria"),
        TAJIKISTAN("Tajikistan"),
        THAILAND("Thailand"),
        TURKEY("Turkey"),
        TURKMENISTAN("Turkmenistan"),
        UNITED_EMIRATES("United Arab Emirates"),
        UZBEKISTAN("Uzbekistan"),
        VIETNAM("Vietnam"),
        YEMEN("Yemen");

        private String mValue;

        Asia(String strVal)
        {
            this.mValue = strVal;
        }

        public String getCountryName()
        {
            return this.mValue;
        }
    }

    /**
     * Africa's enum follows the same value-and-getter shape.
     */
    public static enum Africa
    {
        ALGERIA("Algeria"),
        ANGOLA("Angola"),
        BENIN("Benin"),
        BOTSWANA("Botswana"),
        BURKINA("Burkina"),
        BURUNDI("Burundi"),
        CAMEROON("Cameroon"),
        CAPE_VERDE("Cape Verde"),
        CAR("Central African Republic"),
        CHAD("Chad"),
        COMOROS("Comoros"),
        CONGO("Congo"),
        DJIBOUTI("Djibouti"),
        EGYPT("Egypt"),
        EQUATORIAL_GUINEA("Equatorial Guinea"),
        ERITREA("Eritrea"),
        ETHIOPIA("Ethiopia"),
        GABON("Gabon"),
        GAMBIA("Gambia"),
        GHANA("Ghana"),
        GUINEA("Guinea"),
        GUINEA_BISSAU("Guinea-Bissau"),
        IVORY_COAST("Ivory Coast"),
        KENYA("Kenya"),
        LESOTHO("Lesotho"),
        LIBERIA("Liberia"),
        LIBYA("Libya"),
        MADAGASCAR("Madagascar"),
        MALAWI("Malawi"),
        MALI("Mali"),
        MAURITANIA("Mauritania"),
        MAURITIUS("Mauritius"),
        MOROCCO("Morocco"),
        MOZAMBIQUE("Mozambique"),
        NAMIBIA("Namibia"),
        NIGER("Niger"),
        NIGERIA("Nigeria"),
        RWANDA("Rwanda"),
        SENEGAL("Senegal"),
        SEYCHELLES("Seychelles"),
        SIERRA_LEONE("Sierra Leone"),
        SOMALIA("Somalia"),
        SOUTH_AFRICA("South Africa"),
        SOUTH_SUDAN("South Sudan"),
        SUDAN("Sudan"),
        SWAZILAND("Swaziland"),
        TANZANIA("Tanzania"),
        TOGO("Togo"),
        TUNISIA("Tunisia"),
        UGANDA("Uganda"),
        ZAMBIA("Zambia"),
        ZIMBABWE("Zimbabwe");

        private String mValue;

        Africa(String strVal)
        {
            this.mValue = strVal;
        }

        public String getCountryName()
        {
            return this.mValue;
        }
    }

    /**
     * SouthAmerica's enum follows the same value-and-getter shape.
     */
    public static enum SouthAmerica
    {
        ARGENTINA("Argentina"),
        BOLIVIA("Bolivia"),
        BRAZIL("Brazil"),
        CHILE("Chile"),
        COLOMBIA("Colombia"),
        ECUADOR("Ecuador"),
        FRENCH_GUIANA("French Guiana"),
        GUYANA("Guyana"),
        PARAGUAY("Paraguay"),
        PERU("Peru"),
        SURINAME("Suriname"),
        URUGUAY("Uruguay"),
        VENEZUELA("Venezuela");

        private String mValue;

        SouthAmerica(String strVal)
        {
            this.mValue = strVal;
        }

        public String getCountryName()
        {
            return this.mValue;
        }
    }

    /**
     * Holds only four countries. The String check therefore covers no Central American or
     * Caribbean name.
     */
    public static enum NorthAmerica
    {
        US("United States"),
        MEXICO("Mexico"),
        CANADA("Canada"),
        GREENLAND("Greenland");

        private String mValue;

        NorthAmerica(String strVal)
        {
            this.mValue = strVal;
        }

        public String getCountryName()
        {
            return this.mValue;
        }
    }
}
