/*
 * Binds ClinicMessageActivity's message list and empty-state text to their views by id, and clears
 * both fields on unbind. Each lookup passes a field description that ButterKnife uses when a view
 * is missing or has the wrong type.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrinix.doctor.R;

public class ClinicMessageActivity$$ViewBinder<T extends com.evrinix.doctor.ui.messagecentre.ClinicMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clinic_message_rcview, "field 'mMessageRecyclerView'");
    target.mMessageRecyclerView = finder.<RecyclerView>castView(view, R.id.clinic_message_rcview, "field 'mMessageRecyclerView'");
    view = finder.findRequiredView(source, R.id.clinic_message_empty, "field 'mMessageEmpty'");
    target.mMessageEmpty = finder.<TextView>castView(view, R.id.clinic_message_empty, "field 'mMessageEmpty'");
  }

  /**
   * Reached through ButterKnife.unbind in the activity's onDestroy, which releases the activity's
   * view references.
   */
  @Override public void unbind(T target) {
    target.mMessageRecyclerView = null;
    target.mMessageEmpty = null;
  }
}
