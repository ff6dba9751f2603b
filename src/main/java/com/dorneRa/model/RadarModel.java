/*
 * Holds a radar detector's brand code with its brand and model names.
 */
package com.dorneRa.model;

public class RadarModel {
    public byte brandCode;
    public String brand;
    public String model;

    public RadarModel(byte brandCode, String brand, String model) {
        this.brandCode = brandCode;
        this.brand = brand;
        this.model = model;
    }
}
