package se.welnedex.nb.guicomponentmarker;

import org.openide.modules.ModuleInstall;
import org.openide.util.Lookup;

import se.welnedex.nb.guicomponentmarker.api.TracerManager;

/**
 * Module lifecycle hook that loads the TracerManager when the module is restored and unloads it
 * when the module is uninstalled.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        Lookup.getDefault().lookup(TracerManager.class).load();
    }

    @Override
    public void uninstalled() {
        Lookup.getDefault().lookup(TracerManager.class).unload();
    }
}
