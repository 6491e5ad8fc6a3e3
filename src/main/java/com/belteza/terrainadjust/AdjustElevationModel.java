/*
 * Wraps another elevation model and raises the heights it reports by one constant offset. Point
 * elevations, minimum and maximum, extremes and filled elevation buffers are read from the wrapped
 * model and then shifted. Nearly every other call is passed straight through, including
 * attributes, listeners, restorable state, resolution queries and disposal. The offset is a plain
 * field set by setOffset and read on each call, so a change shows up in the next query without
 * rebuilding anything. Only the name is kept locally instead of being forwarded.
 */
package com.belteza.terrainadjust;

import gov.nasa.worldwind.avlist.AVList;
import gov.nasa.worldwind.event.Message;
import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.LatLon;
import gov.nasa.worldwind.geom.Sector;
import gov.nasa.worldwind.globes.ElevationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows adjusting of the default elevation model
 *
 */
public class AdjustElevationModel implements ElevationModel
{
    /**
     * Added to each shifted reading, in the wrapped model's elevation units; 0 makes the wrapper
     * report exactly what the wrapped model does.
     */
    private double                     offset = 0;                      // allows the offset to be set

    /**
     * The model that every forwarded call and every unshifted reading comes from; fixed at
     * construction.
     */
    private final ElevationModel          evm;
    /**
     * Held here and never passed on, so renaming the wrapper leaves the wrapped model's own name
     * untouched.
     */
    private String                        name = "Adjustable Elevation Model";

    /**
     * Constructor for AdjustElevationModel
     *
     * @param defaultModel the elevation model being wrapped
     */
    public AdjustElevationModel(ElevationModel defaultModel)
    {
        this.evm = defaultModel;
    }
    
    public void setOffset(double val) {
        offset=val;
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.nasa.worldwind.globes.ElevationModel#getElevation(gov.nasa.worldwind.geom.Angle, gov.nasa.worldwind.geom.Angle)
     */
    @Override
    public double getElevation(Angle latitude, Angle longitude)
    {
        // Example: with offset 25 and a wrapped height of 100 at this point, the result is 125.
        return evm.getElevation(latitude, longitude) + offset;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String name) 
    {
    	this.name = name;
    }
    
    @Override
    public boolean isNetworkRetrievalEnabled() {
		return evm.isNetworkRetrievalEnabled();
    }

	@Override
	public void setNetworkRetrievalEnabled(boolean networkRetrievalEnabled) {
		evm.setNetworkRetrievalEnabled(networkRetrievalEnabled);
	}

	@Override
	public long getExpiryTime() {
		return evm.getExpiryTime();
	}

	@Override
	public void setExpiryTime(long expiryTime) {
		evm.setExpiryTime(expiryTime);
	}

	@Override
	public void setMissingDataSignal(double flag) {
		evm.setMissingDataSignal(flag);
	}

	@Override
	public double getMissingDataSignal() {
		return evm.getMissingDataSignal();
	}

	@Override
	public int intersects(Sector sector) {
		return evm.intersects(sector);
	}

	@Override
	public boolean contains(Angle latitude, Angle longitude) {
		return evm.contains(latitude, longitude);
	}

	@Override
	public double getMaxElevation() {
		// Both bounds move by the same amount, so the range between them is unchanged; with offset
		// 50, a min of -400 and a max of 8800 become -350 and 8850.
		return evm.getMaxElevation()+this.offset;
	}

	@Override
	public double getMinElevation() {
		return evm.getMinElevation()+this.offset;
	}

	@Override
	public double[] getExtremeElevations(Angle latitude, Angle longitude) {
		// Each entry of the array the wrapped model returns is raised, and that same array is
		// returned. With offset 100, a pair [-10, 500] becomes [90, 600].
		double[] result = evm.getExtremeElevations(latitude, longitude);
		for (int i=0; i<result.length; i++) {
			result[i]+=this.offset;
		}
		return result;
	}

	@Override
	public double[] getExtremeElevations(Sector sector) {
		double[] result = evm.getExtremeElevations(sector);
		for (int i=0; i<result.length; i++) {
			result[i]+=this.offset;
		}
		return result;
	}

	@Override
	public double getBestResolution(Sector sector) {
		return evm.getBestResolution(sector);
	}

	@Override
	public double getDetailHint(Sector sector) {
		return evm.getDetailHint(sector);
	}

	@Override
	public double getUnmappedElevation(Angle latitude, Angle longitude) {
		// Shifted like getElevation, whereas getUnmappedLocalSourceElevation at the end is
		// forwarded without the offset.
		return evm.getUnmappedElevation(latitude, longitude)+this.offset;
	}

	@Override
	public double getElevations(Sector sector, List<? extends LatLon> latlons, double targetResolution, double[] buffer) {
		// The wrapped model fills buffer and its return value is passed back unchanged. Every slot
		// of buffer is then shifted, across buffer.length rather than latlons.size(), so entries
		// holding the missing-data replacement are raised as well.
		double result = evm.getElevations(sector, latlons, targetResolution, buffer);
		for (int i=0; i<buffer.length; i++) {
			buffer[i]+=this.offset;
		}
		return result;
	}

	@Override
	public double getUnmappedElevations(Sector sector, List<? extends LatLon> latlons, double targetResolution,
			double[] buffer) {
		// Same whole-buffer shift as getElevations, applied after the wrapped call fills buffer.
		double result = evm.getUnmappedElevations(sector, latlons, targetResolution, buffer);
		for (int i=0; i<buffer.length; i++) {
			buffer[i]+=this.offset;
		}
		return result;
	}

	@Override
	public double getMissingDataReplacement() {
		return evm.getMissingDataReplacement();
	}

	@Override
	public void setMissingDataReplacement(double missingDataValue) {
		evm.setMissingDataReplacement(missingDataValue);
	}

	@Override
	public void composeElevations(Sector sector, List<? extends LatLon> latlons, int tileWidth, double[] buffer)
			throws Exception {
		// If the wrapped call throws, the exception propagates before the loop, and no offset is
		// added to buffer.
		evm.composeElevations(sector, latlons, tileWidth, buffer);		
		for (int i=0; i<buffer.length; i++) {
			buffer[i]+=this.offset;
		}
	}

	@Override
	public double getLocalDataAvailability(Sector sector, Double targetResolution) {
		return evm.getLocalDataAvailability(sector, targetResolution);
	}

	@Override
	public void setEnabled(boolean enabled) {
		evm.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		return evm.isEnabled();
	}

	@Override
	public Object setValue(String key, Object value) {
		// Attribute calls act on the wrapped model's own attribute list, so values set through the
		// wrapper appear on the wrapped model too.
		return evm.setValue(key, value);
	}

	@Override
	public AVList setValues(AVList avList) {
		return evm.setValues(avList);
	}

	@Override
	public Object getValue(String key) {
		return evm.getValue(key);
	}

	@Override
	public Collection<Object> getValues() {
		return evm.getValues();
	}

	@Override
	public String getStringValue(String key) {
		return evm.getStringValue(key);
	}

	@Override
	public Set<Map.Entry<String, Object>> getEntries() {
		return evm.getEntries();
	}

	@Override
	public boolean hasKey(String key) {
		return evm.hasKey(key);
	}

	@Override
	public Object removeKey(String key) {
		return evm.removeKey(key);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// Listeners are registered on the wrapped model, and setOffset fires no event, so offset
		// changes reach them only through the redraws the callers trigger.
		evm.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		evm.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		evm.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		evm.removePropertyChangeListener(listener);
	}

	@Override
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		evm.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void firePropertyChange(PropertyChangeEvent propertyChangeEvent) {
		evm.firePropertyChange(propertyChangeEvent);
	}

	@Override
	public AVList copy() {
		// The copy comes from the wrapped model, so it carries neither the offset nor this
		// wrapper's name.
		return evm.copy();
	}

	@Override
	public AVList clearList() {
		return evm.clearList();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		evm.propertyChange(evt);
	}

	@Override
	public void onMessage(Message msg) {
		evm.onMessage(msg);
	}

	@Override
	public String getRestorableState() {
		// The restorable state comes from the wrapped model alone; the offset is not part of it.
		return evm.getRestorableState();
	}

	@Override
	public void restoreState(String stateInXml) {
		evm.restoreState(stateInXml);
	}

	@Override
	public void dispose() {
		// Disposing the wrapper disposes the wrapped model as well.
		evm.dispose();
	}

	@Override
	public double[] getBestResolutions(Sector sector) {
		return evm.getBestResolutions(sector);
	}

	@Override
	public double[] getElevations(Sector sector, List<? extends LatLon> latlons, double[] targetResolution,
			double[] buffer) {
		// Variant with one target resolution per entry; it applies the same whole-buffer shift
		// after the wrapped call.
		double[] result = evm.getElevations(sector, latlons, targetResolution, buffer);
		for (int i=0; i<buffer.length; i++) {
			buffer[i]+=this.offset;
		}
		return result;
	}

	@Override
	public double[] getUnmappedElevations(Sector sector, List<? extends LatLon> latlons, double[] targetResolution,
			double[] buffer) {
		double[] result = evm.getUnmappedElevations(sector, latlons, targetResolution, buffer);
		for (int i=0; i<buffer.length; i++) {
			buffer[i]+=this.offset;
		}
		return result;
	}

	@Override
	public void setExtremesCachingEnabled(boolean enabled) {
		evm.setExtremesCachingEnabled(enabled);
	}

	@Override
	public boolean isExtremesCachingEnabled() {
		return evm.isExtremesCachingEnabled();
	}

	@Override
	public double getUnmappedLocalSourceElevation(Angle latitude, Angle longitude) {
		// Forwarded without adding the offset, unlike getUnmappedElevation.
		return evm.getUnmappedLocalSourceElevation(latitude, longitude);
	}
}
