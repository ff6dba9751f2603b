/*
 * Stores a grid cell identifier as a five-element int array alongside threat level and certainty
 * values. The GridCoordinate constructor copies region, density and area into the array, and
 * getGridCoordinate copies them back out into a new object.
 */
package com.dorneRa.ThreatManager;

public class GridAreaObject {

    // region x, region y, density, area x, area y
    public int   [] m_GAID = {0,0,0,0,0};
    public int Area_Threat_Level = 0;
    public int Area_Certainty = 0;

    public GridAreaObject(GridCoordinate obj, int num)
    {
        m_GAID[0] = obj.region.x;
        m_GAID[1] = obj.region.y;
        m_GAID[2] = obj.density;
        m_GAID[3] = obj.area.x;
        m_GAID[4] = obj.area.y;
        Area_Threat_Level = 0;
        Area_Certainty = num;
    }

    public GridAreaObject()
    {
        m_GAID[0] = 0;
        m_GAID[1] = 0;
        // Density 1 marks a whole-region cell, the value ThreatGrid.locationToRegion also uses.
        m_GAID[2] = 1;
        m_GAID[3] = 0;
        m_GAID[4] = 0;
        Area_Threat_Level = 0;
        Area_Certainty = 0;
    }


    public GridCoordinate getGridCoordinate()
    {
        GridCoordinate tmpGridCoordinate = new GridCoordinate();
        tmpGridCoordinate.region.x = m_GAID[0];
        tmpGridCoordinate.region.y = m_GAID[1];
        tmpGridCoordinate.density = m_GAID[2];
        tmpGridCoordinate.area.x = m_GAID[3];
        tmpGridCoordinate.area.y = m_GAID[4];
        return tmpGridCoordinate;
    }


}
