/*
 * Binds the four view fields of a section row holder to views looked up by id in a given source,
 * and clears them again on unbind. bind must run before the holder's fields are read.
 */
package com.zalrerex.player.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalrerex.player.R;

public class SectionAdapter$ViewHolder$$ViewBinder<T extends SectionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent from the source, so a
    // row layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.preview, "field 'previewImg'");
    target.previewImg = finder.castView(view, R.id.preview, "field 'previewImg'");
    view = finder.findRequiredView(source, R.id.page, "field 'pageTv'");
    target.pageTv = finder.castView(view, R.id.page, "field 'pageTv'");
    view = finder.findRequiredView(source, R.id.course, "field 'courseTv'");
    target.courseTv = finder.castView(view, R.id.course, "field 'courseTv'");
    view = finder.findRequiredView(source, R.id.section_num, "field 'sectionNum'");
    target.sectionNum = finder.castView(view, R.id.section_num, "field 'sectionNum'");
  }

  @Override public void unbind(T target) {
    target.previewImg = null;
    target.pageTv = null;
    target.courseTv = null;
    target.sectionNum = null;
  }
}
