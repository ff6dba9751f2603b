package com.dorneRa.ThreatManager;

//This class used to maintain the data for GAID
public class GridCoordinate {

    public class GridPoint
    {
        public int x = 0;
        public int y = 0;

    }

    /**
     * Region ids are offsets from the grid origin, so they stay non-negative across the covered
     * range.
     */
    public GridPoint region = new GridPoint();// Unique identifier for region/square covering 1x1 degrees of lat/lon
    public int density = 0;// Number of subdivisions per side of the region
    public GridPoint area = new GridPoint();// Starting with 0,0 at the south-west corner of the region cell to density-1, density-1 at the north-east corner


    /**
     * Needed by ArrayList.contains to drop duplicate coordinates; hashCode is not overridden, so
     * hash-based collections won't treat equal coordinates as equal.
     */
    @Override
    /**Compares all region, density and area values */
    public boolean equals(Object compareObject) {
        if (this == compareObject) return true;
        if (!(compareObject instanceof GridCoordinate)) return false;
        GridCoordinate that = (GridCoordinate) compareObject;
        if (this.density != that.density || this.region.x != that.region.x || this.region.y != that.region.y ||
                this.area.x != that.area.x || this.area.y != that.area.y){
            return false;
        }
        return true;
    }
}
