/*
 * These tests wrap an all-zero model with an offset of 5. Every height query must then give the
 * wrapped model's answer plus 5, while resolution queries return the wrapped model's value
 * unchanged. The wrapper's name is also checked to be its own.
 */
package com.belteza.terrainadjust;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.ElevationModel;
import gov.nasa.worldwind.terrain.ZeroElevationModel;

import java.util.Arrays;

import org.junit.Test;

public class AdjustElevationModelTest {

    @Test
    public void heightsAreTheWrappedModelsPlusTheOffset() {
        // ZeroElevationModel gives 0 at every location, so each expected height is simply the
        // offset.
        ElevationModel wrapped = new ZeroElevationModel();
        AdjustElevationModel model = new AdjustElevationModel(wrapped);
        model.setOffset(5);
        Angle lat = Angle.fromDegrees(46), lon = Angle.fromDegrees(7);
        // The sector spans 45–47° north and 6–8° east, so it holds both sample locations used
        // below.
        Sector sector = Sector.fromDegrees(45, 47, 6, 8);

        assertEquals(wrapped.getElevation(lat, lon) + 5, model.getElevation(lat, lon), 0);
        assertEquals(wrapped.getUnmappedElevation(lat, lon) + 5, model.getUnmappedElevation(lat, lon), 0);
        assertEquals(wrapped.getMinElevation() + 5, model.getMinElevation(), 0);
        assertEquals(wrapped.getMaxElevation() + 5, model.getMaxElevation(), 0);
        // The expected 5 and 6 are the wrapped model's extremes, 0 and 1, each raised by the
        // offset of 5.
        assertArrayEquals(new double[] {5, 6}, model.getExtremeElevations(sector), 0);
        assertArrayEquals(new double[] {5, 6}, model.getExtremeElevations(lat, lon), 0);

        double[] buffer = new double[2];
        // The buffer gets one height per location, in list order; the resolution returned here is
        // checked against the wrapped model's at 246.
        double resolution = model.getElevations(sector, Arrays.asList(LatLon.fromDegrees(46, 7), LatLon.fromDegrees(45.5, 7.5)), 1e-4, buffer);
        assertArrayEquals(new double[] {5, 5}, buffer, 0);
        buffer = new double[2];
        // The same query through the overload that takes an array of target resolutions.
        model.getElevations(sector, Arrays.asList(LatLon.fromDegrees(46, 7), LatLon.fromDegrees(45.5, 7.5)), new double[] {1e-4}, buffer);
        assertArrayEquals(new double[] {5, 5}, buffer, 0);
        // The resolution the wrapper returns must equal what the wrapped model returns for the
        // same sector and target, so the offset has no effect on it.
        assertEquals(wrapped.getElevations(sector, Arrays.asList(LatLon.fromDegrees(46, 7)), 1e-4, new double[1]), resolution, 0);
        assertEquals(wrapped.getBestResolution(sector), model.getBestResolution(sector), 0);

        model.setName("Adjust Elevation Model");
        assertEquals("Adjust Elevation Model", model.getName());
        // Naming the wrapper leaves the wrapped model's name as it was.
        assertNotEquals(model.getName(), wrapped.getName());
    }
}
