/*
 * Keeps a flag for whether the Bluetooth setup wizard is done, in a store named after this class's
 * canonical name. createReader builds a reader on the single INSTANCE; the reader's edit() gives
 * an editor whose setSetupCompleted puts the flag, and isWizardComplete reads it.
 */
package com.cylerix.merchant_facing.android.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylerix.storage.prefs.PreferenceStore;

/**
 * Class for interacting with Bluetooth Wizard preferences storage.
 */
public class BluetoothWizardPrefs extends PreferenceStore {

  /**
   * The reader and editor are inner classes, so they need an enclosing instance; createReader
   * supplies this one through INSTANCE.new.
   */
  public static final BluetoothWizardPrefs INSTANCE = new BluetoothWizardPrefs();

  private static final String TAG = BluetoothWizardPrefs.class.getCanonicalName();

  private BluetoothWizardPrefs() {
    super(TAG);
  }

  public static BluetoothWizardPrefsReader createReader(Context appContext) {
    return INSTANCE.new BluetoothWizardPrefsReader(appContext);
  }

  public final class BluetoothWizardPrefsReader extends Prefs {

    protected BluetoothWizardPrefsReader(Context context) {
      super(context);
    }

    public final boolean isWizardComplete() {
      // Defaults to false, so the wizard counts as not completed until setSetupCompleted has been
      // applied.
      return prefs.getBoolean(Keys.IS_BLUETOOTH_WIZARD_COMPLETED, false);
    }

    public final BluetoothWizardPrefsEditor edit() {
      return new BluetoothWizardPrefsEditor(prefs);
    }
  }

  public final class BluetoothWizardPrefsEditor extends Editor {

    protected BluetoothWizardPrefsEditor(SharedPreferences prefs) {
      super(prefs);
    }

    /**
     * Returns this so calls can be chained. It only ever writes true, so this editor cannot clear
     * the flag.
     */
    public final BluetoothWizardPrefsEditor setSetupCompleted() {
      editor.putBoolean(Keys.IS_BLUETOOTH_WIZARD_COMPLETED, true);
      return this;
    }
  }

  private static final class Keys {
    private static final String IS_BLUETOOTH_WIZARD_COMPLETED = "IS_BLUETOOTH_WIZARD_COMPLETED";
  }
}
