/*
 * Gives typed access to the views of the main screen, whose root is a ScrollView and whose
 * children include text readouts, spinners, buttons, InfoDialog and logd views and a LinearLayout
 * group. inflate builds the tree from R.layout.main and passes it to bind. bind looks up all 27
 * child views in a fixed order and only then calls the constructor, so every public field of a
 * returned instance is non-null. A missing child aborts binding with an exception naming that
 * child's resource.
 */
package com.mitero.priority.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitero.priority.InfoDialog;
import com.mitero.priority.R;
import com.mitero.priority.logd;

/**
 * The root stays private and is reached only through getRoot, while each child view is a public
 * final field set once in the constructor and never reassigned.
 */
public final class MainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * bind pairs each field with the ID made of the same words, for example R.id.Andro_value with
   * AndroValue, R.id.btn_Current_logs with btnCurrentLogs and R.id.support_message_1 with
   * supportMessage1.
   */
  @NonNull
  public final TextView AndroValue;

  @NonNull
  public final TextView ChipsetValue;

  @NonNull
  public final TextView CurrentState;

  @NonNull
  public final Spinner ModeSettings;

  @NonNull
  public final Button btnCurrentLogs;

  @NonNull
  public final Button btnEditGamelist;

  /**
   * btnIec, btnSi and btnTr are typed as TextView, not Button, so only TextView members are
   * reachable through them even though their IDs start with btn.
   */
  @NonNull
  public final TextView btnIec;

  @NonNull
  public final TextView btnSi;

  @NonNull
  public final TextView btnTr;

  @NonNull
  public final TextView daemonStatusText;

  @NonNull
  public final TextView headerTitle;

  /**
   * These three fields use the app's InfoDialog type while infoLoop is a plain ImageView, so code
   * that treats all four info views alike must go through a common supertype such as View.
   */
  @NonNull
  public final InfoDialog infoIonice;

  @NonNull
  public final InfoDialog infoLite;

  @NonNull
  public final InfoDialog infoLogger;

  @NonNull
  public final ImageView infoLoop;

  @NonNull
  public final TextView kernelValue;

  @NonNull
  public final TextView pidText;

  @NonNull
  public final Spinner powerModeSpinner;

  @NonNull
  public final Spinner refreshRateSpinner;

  @NonNull
  public final TextView supportMessage1;

  @NonNull
  public final TextView supportMessage2;

  @NonNull
  public final TextView supportTitle;

  @NonNull
  public final TextView supportTitle2;

  /**
   * The three switch fields all have type logd. They are found and checked in bind exactly like
   * the framework widgets.
   */
  @NonNull
  public final logd switchIoince;

  @NonNull
  public final logd switchKillLogger;

  @NonNull
  public final logd switchLiteMode;

  @NonNull
  public final LinearLayout toggleGroup;

  /**
   * Package-private, so code outside this package gets instances only from inflate or bind.
   * Arguments are stored as given with no checks, because bind has already confirmed that each one
   * is non-null.
   */
  MainBinding(@NonNull ScrollView rootView, @NonNull TextView AndroValue,
      @NonNull TextView ChipsetValue, @NonNull TextView CurrentState,
      @NonNull Spinner ModeSettings, @NonNull Button btnCurrentLogs,
      @NonNull Button btnEditGamelist, @NonNull TextView btnIec, @NonNull TextView btnSi,
      @NonNull TextView btnTr, @NonNull TextView daemonStatusText, @NonNull TextView headerTitle,
      @NonNull InfoDialog infoIonice, @NonNull InfoDialog infoLite, @NonNull InfoDialog infoLogger,
      @NonNull ImageView infoLoop, @NonNull TextView kernelValue, @NonNull TextView pidText,
      @NonNull Spinner powerModeSpinner, @NonNull Spinner refreshRateSpinner,
      @NonNull TextView supportMessage1, @NonNull TextView supportMessage2,
      @NonNull TextView supportTitle, @NonNull TextView supportTitle2, @NonNull logd switchIoince,
      @NonNull logd switchKillLogger, @NonNull logd switchLiteMode,
      @NonNull LinearLayout toggleGroup) {
    this.rootView = rootView;
    this.AndroValue = AndroValue;
    this.ChipsetValue = ChipsetValue;
    this.CurrentState = CurrentState;
    this.ModeSettings = ModeSettings;
    this.btnCurrentLogs = btnCurrentLogs;
    this.btnEditGamelist = btnEditGamelist;
    this.btnIec = btnIec;
    this.btnSi = btnSi;
    this.btnTr = btnTr;
    this.daemonStatusText = daemonStatusText;
    this.headerTitle = headerTitle;
    this.infoIonice = infoIonice;
    this.infoLite = infoLite;
    this.infoLogger = infoLogger;
    this.infoLoop = infoLoop;
    this.kernelValue = kernelValue;
    this.pidText = pidText;
    this.powerModeSpinner = powerModeSpinner;
    this.refreshRateSpinner = refreshRateSpinner;
    this.supportMessage1 = supportMessage1;
    this.supportMessage2 = supportMessage2;
    this.supportTitle = supportTitle;
    this.supportTitle2 = supportTitle2;
    this.switchIoince = switchIoince;
    this.switchKillLogger = switchKillLogger;
    this.switchLiteMode = switchLiteMode;
    this.toggleGroup = toggleGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView that bind cast from the view it received, which is the top of the
    // tree, not one of its children.
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot() to a hierarchy or set it
    // as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the
    // parent. It still returns the layout's own ScrollView root, which bind casts.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because the view is added here rather than
      // by the inflater.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Each step sets id before its lookup, so a null result breaks out with id naming the failed
    // view. For example, if toggle_group is absent, the 26 lookups before it succeed and the
    // exception names toggle_group. When several views are missing, only the first in this order
    // is reported.
    missingId: {
      id = R.id.Andro_value;
      // findChildViewById searches the children of rootView, not rootView itself, and casts the
      // match to the declared type. A view with this ID but an incompatible class fails with
      // ClassCastException rather than the missing-view message.
      TextView AndroValue = ViewBindings.findChildViewById(rootView, id);
      if (AndroValue == null) {
        break missingId;
      }

      id = R.id.Chipset_value;
      TextView ChipsetValue = ViewBindings.findChildViewById(rootView, id);
      if (ChipsetValue == null) {
        break missingId;
      }

      id = R.id.Current_state;
      TextView CurrentState = ViewBindings.findChildViewById(rootView, id);
      if (CurrentState == null) {
        break missingId;
      }

      id = R.id.Mode_settings;
      Spinner ModeSettings = ViewBindings.findChildViewById(rootView, id);
      if (ModeSettings == null) {
        break missingId;
      }

      id = R.id.btn_Current_logs;
      Button btnCurrentLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnCurrentLogs == null) {
        break missingId;
      }

      id = R.id.btn_edit_gamelist;
      Button btnEditGamelist = ViewBindings.findChildViewById(rootView, id);
      if (btnEditGamelist == null) {
        break missingId;
      }

      id = R.id.btn_iec;
      TextView btnIec = ViewBindings.findChildViewById(rootView, id);
      if (btnIec == null) {
        break missingId;
      }

      id = R.id.btn_si;
      TextView btnSi = ViewBindings.findChildViewById(rootView, id);
      if (btnSi == null) {
        break missingId;
      }

      id = R.id.btn_tr;
      TextView btnTr = ViewBindings.findChildViewById(rootView, id);
      if (btnTr == null) {
        break missingId;
      }

      id = R.id.daemon_status_text;
      TextView daemonStatusText = ViewBindings.findChildViewById(rootView, id);
      if (daemonStatusText == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.info_ionice;
      // The lookup is generic on the target type, so InfoDialog and logd variables bind the same
      // way as framework widgets, provided those classes are View subtypes.
      InfoDialog infoIonice = ViewBindings.findChildViewById(rootView, id);
      if (infoIonice == null) {
        break missingId;
      }

      id = R.id.info_lite;
      InfoDialog infoLite = ViewBindings.findChildViewById(rootView, id);
      if (infoLite == null) {
        break missingId;
      }

      id = R.id.info_logger;
      InfoDialog infoLogger = ViewBindings.findChildViewById(rootView, id);
      if (infoLogger == null) {
        break missingId;
      }

      id = R.id.info_loop;
      ImageView infoLoop = ViewBindings.findChildViewById(rootView, id);
      if (infoLoop == null) {
        break missingId;
      }

      id = R.id.kernel_value;
      TextView kernelValue = ViewBindings.findChildViewById(rootView, id);
      if (kernelValue == null) {
        break missingId;
      }

      id = R.id.pid_text;
      TextView pidText = ViewBindings.findChildViewById(rootView, id);
      if (pidText == null) {
        break missingId;
      }

      id = R.id.power_mode_spinner;
      Spinner powerModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (powerModeSpinner == null) {
        break missingId;
      }

      id = R.id.refresh_rate_spinner;
      Spinner refreshRateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (refreshRateSpinner == null) {
        break missingId;
      }

      id = R.id.support_message_1;
      TextView supportMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (supportMessage1 == null) {
        break missingId;
      }

      id = R.id.support_message_2;
      TextView supportMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (supportMessage2 == null) {
        break missingId;
      }

      id = R.id.support_title;
      TextView supportTitle = ViewBindings.findChildViewById(rootView, id);
      if (supportTitle == null) {
        break missingId;
      }

      id = R.id.support_title_2;
      TextView supportTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (supportTitle2 == null) {
        break missingId;
      }

      id = R.id.switch_ioince;
      logd switchIoince = ViewBindings.findChildViewById(rootView, id);
      if (switchIoince == null) {
        break missingId;
      }

      id = R.id.switch_kill_logger;
      logd switchKillLogger = ViewBindings.findChildViewById(rootView, id);
      if (switchKillLogger == null) {
        break missingId;
      }

      id = R.id.switch_lite_mode;
      logd switchLiteMode = ViewBindings.findChildViewById(rootView, id);
      if (switchLiteMode == null) {
        break missingId;
      }

      id = R.id.toggle_group;
      LinearLayout toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      // Reached only after all 27 lookups succeed, and the cast requires the layout's top view to
      // be a ScrollView. Arguments must follow the constructor's parameter order. Many share a
      // type such as TextView or Spinner, so a swapped pair would still compile.
      return new MainBinding((ScrollView) rootView, AndroValue, ChipsetValue, CurrentState,
          ModeSettings, btnCurrentLogs, btnEditGamelist, btnIec, btnSi, btnTr, daemonStatusText,
          headerTitle, infoIonice, infoLite, infoLogger, infoLoop, kernelValue, pidText,
          powerModeSpinner, refreshRateSpinner, supportMessage1, supportMessage2, supportTitle,
          supportTitle2, switchIoince, switchKillLogger, switchLiteMode, toggleGroup);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the view by its ID rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so a caller that wants to recover from a
    // mismatched layout must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
