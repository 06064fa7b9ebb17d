/*
 * Typed accessors for registration values over the settings and editor inherited from
 * SettingsAdapter. Each setter writes and commits at once. Setters that return this can be
 * chained. Unset strings read as empty and unset flags as false. The two hide flags fall back to
 * boolean resources, so a stored value overrides the resource default.
 */
package com.fenvilix.core.multidevice.features.registration.state;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.diagnostics.R;

public class RegSettings extends SettingsAdapter {
  public RegSettings(Context context) { super(context); }

  /**
   * The key strings are what is persisted; changing one makes values already stored under the old
   * key unreadable.
   */
  public String getDevicePhoneNo() { return settings.getString("phoneNo", ""); }
  public RegSettings setDevicePhoneNo(String s) { editor.putString("phoneNo", s).commit(); return this; }

  public String getPhoneNumberEntered() { return settings.getString("userEnteredPhoneNo", ""); }
  public RegSettings setPhoneNumberEntered(String phoneNumberEntered) { editor.putString("userEnteredPhoneNo", phoneNumberEntered).commit(); return this; }

  public String getDeviceNickName() { return settings.getString("thisDeviceName", ""); }
  public RegSettings setDeviceNickName(String name) { editor.putString("thisDeviceName", name).commit(); return this; }

  public boolean isDeviceUserSet() { return settings.getBoolean("deviceUserSet", false); }
  public RegSettings setDeviceUserSet(boolean userSet) { editor.putBoolean("deviceUserSet", userSet).commit(); return this; }

  /**
   * Returns void, so unlike the setters above it cannot be chained.
   */
  public void setSkipped(boolean skipped) { editor.putBoolean("REG_SKIPPED", skipped).commit(); }

  /**
   * With no stored "hideAuthField" value, the result comes from the hideAuthCode resource, so the
   * default can differ per build.
   */
  public boolean hideAuthField() { return settings.getBoolean("hideAuthField", context.getResources().getBoolean(R.bool.hideAuthCode)); }
  public boolean isStaffLinkHidden() { return settings.getBoolean("hideStaffLink", context.getResources().getBoolean(R.bool.hideStaffLink)); }

  public void setStaffId(String staffId) { editor.putString("STAFF_ID", staffId).commit(); }
  public void setInvoiceNo(String invoiceNo) { editor.putString("INVOICE_NO", invoiceNo).commit(); }

  /**
   * Builds a new instance on every call; nothing is cached.
   */
  public static RegSettings get(Context context) { return new RegSettings(context); }
}
