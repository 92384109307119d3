package com.evrinix.doctor.ui.messagecentre;

import android.view.View;

import butterknife.ButterKnife;

import com.evrinix.doctor.R;

/**
 * Binds mRecyclerView from message_center_rv, and binding fails if the layout lacks that id. unbind
 * clears the field.
 */
public class MyMessageActivity$$ViewBinder<T extends MyMessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_center_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.message_center_rv, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
