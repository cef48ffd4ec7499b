/*
 * Gives callers typed access to a command screen's button, text input, scroll container and output
 * text, with the screen rooted in a LinearLayout. Callers either inflate
 * R.layout.activity_command, which hands the new tree to bind, or call bind on a tree they already
 * hold. bind checks each required child before it calls the constructor. A returned instance
 * therefore holds four non-null views, and a missing child throws instead of yielding a partial
 * binding.
 */
package com.mitero.priority.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mitero.priority.R;

public final class ActivityCommandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRunCommand;

  @NonNull
  public final EditText inputCommand;

  @NonNull
  public final ScrollView outputScroll;

  @NonNull
  public final TextView outputText;

  ActivityCommandBinding(@NonNull LinearLayout rootView, @NonNull Button btnRunCommand,
      @NonNull EditText inputCommand, @NonNull ScrollView outputScroll,
      @NonNull TextView outputText) {
    this.rootView = rootView;
    this.btnRunCommand = btnRunCommand;
    this.inputCommand = inputCommand;
    this.outputScroll = outputScroll;
    this.outputText = outputText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommandBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must place getRoot() in a hierarchy or set
    // it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which bind needs for its cast. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_command, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommandBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btn_run_command;
      Button btnRunCommand = ViewBindings.findChildViewById(rootView, id);
      if (btnRunCommand == null) {
        break missingId;
      }

      id = R.id.input_command;
      EditText inputCommand = ViewBindings.findChildViewById(rootView, id);
      if (inputCommand == null) {
        break missingId;
      }

      id = R.id.output_scroll;
      ScrollView outputScroll = ViewBindings.findChildViewById(rootView, id);
      if (outputScroll == null) {
        break missingId;
      }

      id = R.id.output_text;
      TextView outputText = ViewBindings.findChildViewById(rootView, id);
      if (outputText == null) {
        break missingId;
      }

      return new ActivityCommandBinding((LinearLayout) rootView, btnRunCommand, inputCommand,
          outputScroll, outputText);
    }
    // Each step assigns id before its lookup, so after the labelled break id names the view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
