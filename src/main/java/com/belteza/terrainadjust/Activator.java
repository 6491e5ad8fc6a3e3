/*
 * Registers three terrain toolbar tools and keeps the vertical offset and exaggeration they edit,
 * save with the project and apply to the globe. At startup a one-shot listener wraps the globe's
 * elevation model in an AdjustElevationModel and pushes the current offset and exaggeration into
 * it and into RenderSettings. The outer offset and exaggeration fields are shared by the three
 * inner tools. TerrainOffset and TerrainExaggeration prompt for a number and write it through,
 * ResetTerrain puts both values back to neutral, and each change forces a redraw. As a
 * DBProjectObject the activator saves both values as project properties, reads them back on load
 * and resets them on project reset.
 */
package com.belteza.terrainadjust;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.ToolInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProjectObject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.globes.ElevationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the terrain offset and exaggeration tools.
 *
 */
public class Activator implements BundleActivator, DBProjectObject {
    

    /**
     * Resource name passed to Language for every tool label and dialog text in this file.
     */
    public static final String LANGUAGE_FILE_NAME = "TerrainAdjust";
    
    /**
     * Wrapper installed on the globe by the startup listener; it stays null until that listener
     * has run.
     */
    private AdjustElevationModel    elevationmodel;
    
    /**
     * Offset as stored after SystemSettings conversion; 0 adds nothing to any elevation.
     */
    private double  offset=0;
    /**
     * Factor copied into RenderSettings.verticalExaggeration; 1.0 is the neutral value that reset
     * restores.
     */
    private double  exaggeration=1.0;
    
    /**
     * The tools are fields so that save, load and reset act on the same instances that sit on the
     * toolbar.
     */
    private final TerrainOffset tOffset = new TerrainOffset();
    private final TerrainExaggeration tExaggeration = new TerrainExaggeration();
    private final ResetTerrain reset = new ResetTerrain();
    
    
    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        // register the terrain tools on the terrain toolbar
        context.registerService(ToolInterface.class.getName(), tOffset, Api.addToolbarComponent(LayoutHelper.TOOLBAR_TERRAIN, false));
        context.registerService(ToolInterface.class.getName(), tExaggeration, Api.addToolbarComponent(LayoutHelper.TOOLBAR_TERRAIN, false));
        context.registerService(ToolInterface.class.getName(), reset, Api.addToolbarComponent(LayoutHelper.TOOLBAR_TERRAIN, false));

        //Listen to project loads
        context.registerService(DBProjectObject.class.getName(), this, null);

        //Create the new elevation model when the app is ready.
        Api.addStartupListener(new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
            
                // Runs once the application reports startup, when the World Window and its globe
                // exist; the globe's current elevation model becomes the source the wrapper
                // delegates to.
                ElevationModel ev=Api.getWorldWindow().getModel().getGlobe().getElevationModel();
                
                elevationmodel=new AdjustElevationModel(ev);
                elevationmodel.setName("Adjust Elevation Model");
                
                // Values assigned before this point live only in the fields, so copying them here
                // makes them take effect on the new model.
                elevationmodel.setOffset(offset);
                RenderSettings.verticalExaggeration=exaggeration;
                Api.getWorldWindow().getModel().getGlobe().setElevationModel(elevationmodel);
                // Removing itself keeps a later startup event from wrapping the wrapper a second
                // time.
                Api.removeStartupListener(this);
            }
        });
    }
    
    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
    }


    @Override
    public void save() {
        // The offset is saved as getOffset reports it, converted back with convertMeasurement(...,
        // true), and the exaggeration is saved unconverted, both as decimal strings.
        DBManager.getCurrentProject().setProperty(tOffset.xmlName, ""+tOffset.getOffset());
        DBManager.getCurrentProject().setProperty(tExaggeration.xmlName, ""+tExaggeration.getExaggeration());
    }

    @Override
    public void load() {
        try {
            // Only the offset key decides whether to restore, so a project without it keeps the
            // current values. If the offset key exists but the exaggeration key does not,
            // parseDouble(null) throws after the offset has been applied, and the catch prints it
            // and leaves the exaggeration as it was.
            if (DBManager.getCurrentProject().getProperty(tOffset.xmlName)!=null) {
                // The saved value goes through setOffset, which converts it the same way as a
                // number typed into the dialog.
                tOffset.setOffset(Double.parseDouble(DBManager.getCurrentProject().getProperty(tOffset.xmlName)));
                tExaggeration.setExaggeration(Double.parseDouble(DBManager.getCurrentProject().getProperty(tExaggeration.xmlName)));
            }    
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void reset() {
        // A project reset and the toolbar button share one path through the reset tool.
        reset.setActive(true);
    }
    
    /**
     * Toolbar action that sets the offset back to 0 and the exaggeration back to 1 each time it is
     * activated; the newValue argument is ignored.
     */
    public class ResetTerrain implements ToolInterface {

        ImageIcon icon = Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader().getResource("icons/terrainReset.png")));

        @Override
        public String getToolName() {
            return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_reset");
        }

        @Override
        public String getEnglishToolName() {
            return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_reset",Locale.ENGLISH);
        }

        @Override
        public boolean isToggle() {
            return false;
        }

        @Override
        public boolean isExclusive() {
            return false;
        }

        @Override
        public boolean getActive() {
            return false;
        }

        @Override
        public void setActive(boolean newValue) {
            // Writes the outer fields directly instead of calling the other tools' setters, so no
            // unit conversion runs; 0 stays 0 in any unit.
            offset=0;
            exaggeration=1;
            RenderSettings.verticalExaggeration=Activator.this.exaggeration;
            elevationmodel.setOffset(offset);
            // Redraw so the globe shows both restored values at once.
            LayoutHelper.forceRedraw();  
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

        @Override
        public String getLicense() {
            return "";
        }

        @Override
        public List<ToolInterface> getSubTools() {
            return new ArrayList<ToolInterface>();
        }
        
    }
    
    /**
     * Toolbar action that asks for a terrain offset and applies it to the wrapper model.
     */
    public class TerrainOffset implements ToolInterface {

        /**
         * Project property key that save and load use for the offset.
         */
        public static final String xmlName="TERRAIN_OFFSET";
        
        ImageIcon icon = Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader().getResource("icons/terrainoff.png")));

        @Override
        public String getToolName() {
            return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_offset");
        }

        @Override
        public String getEnglishToolName() {
            return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_offset",Locale.ENGLISH);
        }

        @Override
        public boolean isToggle() {
            return false;
        }

        @Override
        public boolean isExclusive() {
            return false;
        }

        @Override
        public boolean getActive() {
            return false;
        }

        /**
         * Converts the entered value with convertMeasurement(..., false), stores it in the shared
         * field, then applies it to the wrapper and redraws. The field is assigned before the
         * wrapper is touched. If the later call fails, for example while the wrapper is still
         * null, the printed exception leaves the new value in the field for the startup listener
         * to apply.
         */
        public void setOffset(double offsetd) {
            try {
                offset = SystemSettings.convertMeasurement(offsetd,false);
                elevationmodel.setOffset(offset);
                LayoutHelper.forceRedraw();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Converts the stored offset back with convertMeasurement(..., true), the form shown in
         * the dialog and written to the project.
         */
        public double getOffset() {
            return SystemSettings.convertMeasurement(offset,true);
        }
        
        @Override
        public void setActive(boolean newValue) {
            // The text field starts with the current offset as getOffset reports it; with no
            // selection list, the result is the typed text or null.
            String offsetd= (String) JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_offset"), Language.getTranslatedText(LANGUAGE_FILE_NAME, "set_terrain_offset"),JOptionPane.INFORMATION_MESSAGE,icon,null,new Double(getOffset()));
            // Cancelling returns null, which leaves the offset unchanged. Text that does not parse
            // is printed and leaves it unchanged too.
            try {
                if (offsetd!=null)
                    setOffset(new Double(offsetd));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

        @Override
        public String getLicense() {
            return "";
        }

        @Override
        public List<ToolInterface> getSubTools() {
            return new ArrayList<ToolInterface>();
        }
        
    }
    
    /**
     * Toolbar action that asks for a vertical exaggeration factor and applies it through
     * RenderSettings.
     */
    public class TerrainExaggeration implements ToolInterface {

       /**
        * Project property key that save and load use for the factor.
        */
       public static final String xmlName="TERRAIN_EXAGGERATION";
       
       ImageIcon icon = Api.resizeIcon(new ImageIcon(Activator.class.getClassLoader().getResource("icons/terrainex.png")));

       @Override
       public String getToolName() {
           return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_exaggeration");
       }

       @Override
       public String getEnglishToolName() {
           return Language.getTranslatedText(LANGUAGE_FILE_NAME, "terrain_exaggeration",Locale.ENGLISH);
       }

       @Override
       public boolean isToggle() {
           return false;
       }

       @Override
       public boolean isExclusive() {
           return false;
       }

       @Override
       public boolean getActive() {
           return false;
       }
       
       /**
        * Unlike the offset, the factor is stored and applied without unit conversion and does not
        * involve the wrapper model. Any double is accepted, including 0 or a negative value.
        */
       public void setExaggeration(double exaggerationd) {
           exaggeration=exaggerationd;
           RenderSettings.verticalExaggeration=exaggeration;
           LayoutHelper.forceRedraw();
       }
       
       public double getExaggeration() {
           return exaggeration;
       }

       @Override
       public void setActive(boolean newValue) {
           // The dialog is seeded with the raw factor, for example 1.0 after a reset.
           String exaggerationd= (String) JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText(LANGUAGE_FILE_NAME, "factor"), Language.getTranslatedText(LANGUAGE_FILE_NAME, "set_terrain_exaggeration"),JOptionPane.INFORMATION_MESSAGE,icon,null,new Double(exaggeration));
           // Cancelling returns null, which leaves the factor unchanged. Text that does not parse
           // is printed and leaves it unchanged too.
           try {
               if (exaggerationd!=null)
                   setExaggeration(new Double(exaggerationd));
           } catch (NumberFormatException e) {
               e.printStackTrace();
           }
       }

       @Override
       public void addPropertyChangeListener(PropertyChangeListener listener) {
       }

       @Override
       public Icon getIcon() {
           return icon;
       }

       @Override
       public String getLicense() {
           return "";
       }

       @Override
       public List<ToolInterface> getSubTools() {
           return new ArrayList<ToolInterface>();
       }
       
   }
    

}
