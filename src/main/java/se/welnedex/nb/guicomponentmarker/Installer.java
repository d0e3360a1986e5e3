package se.welnedex.nb.guicomponentmarker;

import org.openide.modules.ModuleInstall;

/**
 * Module lifecycle hook that adds nothing to the ModuleInstall defaults.
 */
public class Installer extends ModuleInstall {
}
