/*
 * Stand-in for the host application: starts the OSGi framework and the plug-in, shows the main
 * window with the terrain toolbar, a Project menu on one project file and a one-line stand-in
 * for the globe renderer, then reports startup. It does the host's part and no more.
 */
package com.belteza.host;

import com.belteza.api.Api;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProjectObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.terrainadjust.Activator;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.globes.ElevationModel;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class Host {

    /** The point whose height the stand-in renderer shows. */
    private static final Angle LATITUDE = Angle.fromDegrees(46), LONGITUDE = Angle.fromDegrees(7);

    interface Action {
        void run() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        File project = new File(args.length > 0 ? args[0] : "project.properties");
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        Felix framework = new Felix(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        new Activator().start(context);
        SwingUtilities.invokeAndWait(() -> show(context, project));
        SwingUtilities.invokeLater(() -> {
            Api.reportStartup();
            LayoutHelper.forceRedraw();
        });
    }

    private static void show(BundleContext context, File project) {
        JToolBar toolbar = new JToolBar();
        for (ServiceReference<?> reference : services(context, ToolInterface.class,
                "(" + Api.TOOLBAR + "=" + LayoutHelper.TOOLBAR_TERRAIN + ")")) {
            ToolInterface tool = (ToolInterface) context.getService(reference);
            JButton button = new JButton(tool.getToolName(), tool.getIcon());
            button.addActionListener(e -> tool.setActive(true));
            toolbar.add(button);
        }
        JMenu menu = new JMenu("Project");
        menu.add(item("New", () -> {
            DBManager.getCurrentProject().clear();
            each(context, DBProjectObject::reset);
        }));
        menu.add(item("Open", () -> {
            try (Reader reader = new FileReader(project)) {
                DBManager.getCurrentProject().clear();
                DBManager.getCurrentProject().load(reader);
            }
            each(context, DBProjectObject::load);
        }));
        menu.add(item("Save", () -> {
            each(context, DBProjectObject::save);
            try (Writer writer = new FileWriter(project)) {
                DBManager.getCurrentProject().store(writer, null);
            }
        }));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);

        JFrame frame = LayoutHelper.getMainFrame();
        frame.setJMenuBar(menuBar);
        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                ElevationModel model = Api.getWorldWindow().getModel().getGlobe().getElevationModel();
                double elevation = model.getElevation(LATITUDE, LONGITUDE);
                g.drawString(String.format("%s: elevation at 46°N 7°E %.2f m, exaggeration %s, height drawn %.2f m",
                        model.getName(), elevation, RenderSettings.verticalExaggeration,
                        elevation * RenderSettings.verticalExaggeration), 10, 30);
            }
        }, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(760, 200);
        frame.setVisible(true);
    }

    /** The registered services of the type that match the filter, in slot order. */
    private static ServiceReference<?>[] services(BundleContext context, Class<?> type, String filter) {
        try {
            ServiceReference<?>[] references = context.getServiceReferences(type.getName(), filter);
            if (references == null)
                return new ServiceReference<?>[0];
            Arrays.sort(references, Comparator.comparing(r -> (Integer) r.getProperty(Api.SLOT),
                    Comparator.nullsLast(Comparator.naturalOrder())));
            return references;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void each(BundleContext context, Consumer<DBProjectObject> call) {
        for (ServiceReference<?> reference : services(context, DBProjectObject.class, null))
            call.accept((DBProjectObject) context.getService(reference));
    }

    private static JMenuItem item(String name, Action action) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(e -> {
            try {
                action.run();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), ex.toString(), name,
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        return item;
    }
}
