/*
 * Wires the header-row holder's views for ButterKnife. bind finds each required id in source and
 * casts it into the matching field, failing if the layout lacks one. unbind nulls the same four
 * fields so the holder drops its view references.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.view.View;

import butterknife.ButterKnife;

import com.evrinix.doctor.R;

public class MessageCenterAdapter$MessageHeaderViewHolder$$ViewBinder<T extends MessageCenterAdapter.MessageHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_clinic_text, "field 'messageClinicText'");
    target.messageClinicText = finder.castView(view, R.id.message_clinic_text, "field 'messageClinicText'");
    view = finder.findRequiredView(source, R.id.message_point_red, "field 'messagePointRed'");
    target.messagePointRed = finder.castView(view, R.id.message_point_red, "field 'messagePointRed'");
    view = finder.findRequiredView(source, R.id.message_clinic_info, "field 'messageClinicInfo'");
    target.messageClinicInfo = finder.castView(view, R.id.message_clinic_info, "field 'messageClinicInfo'");
    // The clickable header root is stored as a plain View with no cast.
    view = finder.findRequiredView(source, R.id.message_center_clinic, "field 'mView'");
    target.mView = view;
  }

  @Override public void unbind(T target) {
    target.messageClinicText = null;
    target.messagePointRed = null;
    target.messageClinicInfo = null;
    target.mView = null;
  }
}
