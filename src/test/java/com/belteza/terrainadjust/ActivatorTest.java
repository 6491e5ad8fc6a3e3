/*
 * These tests start an Activator on a fresh Felix framework for each test. They fetch its three
 * tools and its project hook from the bundle context, and check how these change the globe's
 * heights, RenderSettings.verticalExaggeration and the current project's properties. Everything
 * the tests touch is static and outlives a test: the globe, its model, the render factor, the unit
 * flag and the project properties. start resets all of these first, so the tests don't depend on
 * each other's order. Startup is reported right after start, except in the last test, which loads
 * values before reporting it.
 */
package com.belteza.terrainadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.belteza.api.Api;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProjectObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.globes.ElevationModel;
import gov.nasa.worldwind.globes.Globe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in's jobs, through an Activator started by a Felix framework and told of startup
 * through the host's Api, as the host does.
 */
public class ActivatorTest {

    /**
     * The one point where every height comparison in these tests is made.
     */
    private static final Angle LAT = Angle.fromDegrees(46), LON = Angle.fromDegrees(7);
    /**
     * Both are captured once, before any Activator has run, so earth is always the model the globe
     * had at the outset.
     */
    private static Globe globe;
    private static ElevationModel earth;

    /**
     * Gives each test a new directory for the framework's storage, so no bundle cache is shared
     * between frameworks.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Felix framework;
    private BundleContext context;
    /**
     * These three casts rely on the tools coming back in slot order: offset, exaggeration, reset,
     * which the first test checks by name.
     */
    private Activator.TerrainOffset offset;
    private Activator.TerrainExaggeration exaggeration;
    private Activator.ResetTerrain reset;
    private DBProjectObject project;
    /**
     * This is the very Properties object that DBManager hands out, so values written by save show
     * up here, and what a test puts here is what load reads.
     */
    private final Properties stored = DBManager.getCurrentProject();

    @BeforeClass
    public static void keepTheGlobesModel() {
        globe = Api.getWorldWindow().getModel().getGlobe();
        earth = globe.getElevationModel();
    }

    /** Starts the plug-in on a new framework around the globe's own model, and reports startup when asked. */
    private void start(boolean startup) throws Exception {
        // Puts back the unwrapped model, so this test's Activator wraps that model and not the
        // wrapper left by the previous test.
        globe.setElevationModel(earth);
        RenderSettings.verticalExaggeration = 1;
        SystemSettings.feet = false;
        // Clears the previous test's saved values, so a load only sees what this test stores.
        stored.clear();
        framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, folder.newFolder().getPath()));
        // init, unlike start, brings the framework only to its starting state, which is enough to
        // get a bundle context for registering and looking up services.
        framework.init();
        context = framework.getBundleContext();
        // The Activator is started with the framework's own context, not installed as a bundle, so
        // its services belong to the system bundle.
        new Activator().start(context);
        List<ToolInterface> tools = services(ToolInterface.class);
        offset = (Activator.TerrainOffset) tools.get(0);
        exaggeration = (Activator.TerrainExaggeration) tools.get(1);
        reset = (Activator.ResetTerrain) tools.get(2);
        project = services(DBProjectObject.class).get(0);
        // Passing false lets a test load values while the host is not yet ready, and report
        // startup itself later.
        if (startup)
            Api.reportStartup();
    }

    @After
    public void stop() throws Exception {
        // Stopping unregisters this test's services; the globe keeps its wrapper until the next
        // start puts earth back.
        framework.stop();
    }

    private <T> List<T> services(Class<T> type) throws Exception {
        List<ServiceReference<?>> references = new ArrayList<>(Arrays.asList(context.getServiceReferences(type.getName(), null)));
        // Orders the references by their Integer slot, with those that have no slot placed last.
        references.sort(Comparator.comparing(r -> (Integer) r.getProperty(Api.SLOT), Comparator.nullsLast(Comparator.naturalOrder())));
        List<T> services = new ArrayList<>();
        for (ServiceReference<?> reference : references)
            services.add(type.cast(context.getService(reference)));
        return services;
    }

    /**
     * The height the globe reports minus the unwrapped model's height at the same point, which is
     * the offset in metres; 0 when no offset is set.
     */
    private double raise() {
        return globe.getElevation(LAT, LON) - earth.getElevation(LAT, LON);
    }

    @Test
    public void startRegistersTheToolsAndWrapsTheGlobesModel() throws Exception {
        start(true);
        List<String> names = new ArrayList<>();
        for (ToolInterface tool : services(ToolInterface.class))
            names.add(tool.getToolName());
        assertEquals(Arrays.asList("Terrain offset", "Terrain exaggeration", "Reset terrain"), names);
        for (ServiceReference<?> reference : context.getServiceReferences(ToolInterface.class.getName(), null))
            assertEquals(LayoutHelper.TOOLBAR_TERRAIN, reference.getProperty(Api.TOOLBAR));
        assertTrue(project instanceof Activator);
        assertTrue(globe.getElevationModel() instanceof AdjustElevationModel);
        assertEquals("Adjust Elevation Model", globe.getElevationModel().getName());
        assertNotSame(earth, globe.getElevationModel());
        // A fresh wrapper adds nothing until an offset is set.
        assertEquals(0, raise(), 0);
    }

    @Test
    public void offsetRaisesTheGlobesHeights() throws Exception {
        start(true);
        offset.setOffset(100);
        assertEquals(100, raise(), 1e-9);
    }

    @Test
    public void exaggerationSetsTheRenderFactor() throws Exception {
        start(true);
        exaggeration.setExaggeration(2);
        assertEquals(2, RenderSettings.verticalExaggeration, 0);
    }

    @Test
    public void resetToolRestoresTheDefaults() throws Exception {
        start(true);
        offset.setOffset(100);
        exaggeration.setExaggeration(2);
        // setActive(true) is how the host presses a button tool, so this runs the reset.
        reset.setActive(true);
        assertEquals(0, raise(), 0);
        assertEquals(1, RenderSettings.verticalExaggeration, 0);
    }

    @Test
    public void saveWritesBothValues() throws Exception {
        start(true);
        offset.setOffset(100);
        exaggeration.setExaggeration(2);
        project.save();
        // Values are stored as Double.toString text, so an offset of 100 is kept as "100.0".
        assertEquals("100.0", stored.getProperty("TERRAIN_OFFSET"));
        assertEquals("2.0", stored.getProperty("TERRAIN_EXAGGERATION"));
    }

    @Test
    public void loadRestoresWhatWasSaved() throws Exception {
        start(true);
        offset.setOffset(100);
        exaggeration.setExaggeration(2);
        project.save();
        reset.setActive(true);
        project.load();
        assertEquals(100, raise(), 1e-9);
        assertEquals(2, RenderSettings.verticalExaggeration, 0);
    }

    @Test
    public void projectResetRestoresTheDefaults() throws Exception {
        start(true);
        offset.setOffset(100);
        exaggeration.setExaggeration(2);
        project.reset();
        assertEquals(0, raise(), 0);
        assertEquals(1, RenderSettings.verticalExaggeration, 0);
    }

    @Test
    public void offsetInFeetIsAddedInMetresAndSavedInFeet() throws Exception {
        start(true);
        SystemSettings.feet = true;
        offset.setOffset(100);
        // 100 feet times 0.3048 gives 30.48 metres added to the heights; the saved value is turned
        // back into feet and compared as a number, since 30.48 / 0.3048 in doubles need not print
        // exactly as "100.0".
        assertEquals(30.48, raise(), 1e-9);
        project.save();
        assertEquals(100, Double.parseDouble(stored.getProperty("TERRAIN_OFFSET")), 1e-9);
    }

    @Test
    public void loadLeavesTheTerrainWithoutAnOffsetOrWithNoNumber() throws Exception {
        start(true);
        offset.setOffset(50);
        // At this point only the exaggeration is stored and there is no offset; the final
        // assertions show this load applied neither value, not even the 3.
        stored.setProperty("TERRAIN_EXAGGERATION", "3");
        project.load();
        // An offset that is not a number; after this second load the 50 set earlier and the factor
        // of 1 must still hold.
        stored.setProperty("TERRAIN_OFFSET", "high");
        project.load();
        assertEquals(50, raise(), 1e-9);
        assertEquals(1, RenderSettings.verticalExaggeration, 0);
    }

    @Test
    public void valuesLoadedBeforeStartupAreAppliedAtStartup() throws Exception {
        start(false);
        stored.setProperty("TERRAIN_OFFSET", "100");
        stored.setProperty("TERRAIN_EXAGGERATION", "2");
        project.load();
        // Putting the factor back to 1 means the assertion below can pass only if startup applies
        // the loaded 2 again.
        RenderSettings.verticalExaggeration = 1;
        Api.reportStartup();
        assertEquals(100, raise(), 1e-9);
        assertEquals(2, RenderSettings.verticalExaggeration, 0);
    }
}
