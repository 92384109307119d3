/*
 * Binds a ClinicMessageHolder's title text, content text, rounded icon and whole item view to
 * their ids inside the row view, and sets all four to null on unbind. mView is assigned without
 * castView because its field type is a plain View.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrinix.doctor.R;
import com.evrinix.doctor.view.RoundedImageView;

public class ClinicMessageAdapter$ClinicMessageHolder$$ViewBinder<T extends com.evrinix.doctor.ui.messagecentre.ClinicMessageAdapter.ClinicMessageHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_clinic_info, "field 'mClinicMessageTitle'");
    target.mClinicMessageTitle = finder.<TextView>castView(view, R.id.message_clinic_info, "field 'mClinicMessageTitle'");
    view = finder.findRequiredView(source, R.id.message_clinic_text, "field 'mClinicMessageContent'");
    target.mClinicMessageContent = finder.<TextView>castView(view, R.id.message_clinic_text, "field 'mClinicMessageContent'");
    view = finder.findRequiredView(source, R.id.message_clinic_icon, "field 'mClinicIcon'");
    target.mClinicIcon = finder.<RoundedImageView>castView(view, R.id.message_clinic_icon, "field 'mClinicIcon'");
    // The adapter attaches each row's click listener to this view.
    view = finder.findRequiredView(source, R.id.message_clinic_item, "field 'mView'");
    target.mView = view;
  }

  @Override public void unbind(T target) {
    target.mClinicMessageTitle = null;
    target.mClinicMessageContent = null;
    target.mClinicIcon = null;
    target.mView = null;
  }
}
