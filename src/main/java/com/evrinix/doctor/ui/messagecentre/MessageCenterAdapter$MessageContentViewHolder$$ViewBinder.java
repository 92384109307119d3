/*
 * Wires the content-row holder's views for ButterKnife. bind finds each required id in source and
 * casts it into the matching field, failing if the layout lacks one. unbind nulls the same four
 * fields so the holder no longer holds its views.
 */
package com.evrinix.doctor.ui.messagecentre;

import android.view.View;

import butterknife.ButterKnife;

import com.evrinix.doctor.R;

public class MessageCenterAdapter$MessageContentViewHolder$$ViewBinder<T extends MessageCenterAdapter.MessageContentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_time, "field 'messageTime'");
    target.messageTime = finder.castView(view, R.id.message_time, "field 'messageTime'");
    view = finder.findRequiredView(source, R.id.message_time_icon, "field 'messageTimeIcon'");
    target.messageTimeIcon = finder.castView(view, R.id.message_time_icon, "field 'messageTimeIcon'");
    view = finder.findRequiredView(source, R.id.message_title, "field 'messageTitle'");
    target.messageTitle = finder.castView(view, R.id.message_title, "field 'messageTitle'");
    // The clickable row root stays a plain View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.message_center_system, "field 'mView'");
    target.mView = view;
  }

  @Override public void unbind(T target) {
    target.messageTime = null;
    target.messageTimeIcon = null;
    target.messageTitle = null;
    target.mView = null;
  }
}
