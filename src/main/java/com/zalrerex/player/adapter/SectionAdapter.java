/*
 * Shows a list of chapter entries as list rows, reusing row views with a holder kept in each
 * view's tag. Each row shows a page, a course, a start time and a thumbnail. The thumbnail comes
 * from a downloaded local file for the current playback id when one exists, and from the entry's
 * thumbnail address otherwise. The current entry gets a highlighted label and a selected
 * background. Entries with page 10000 or above show blank text and a placeholder. setChapterList
 * replaces the list and redraws.
 */
package com.zalrerex.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.zalrerex.player.R;
import com.zalrerex.player.consts.MainConsts;
import com.zalrerex.player.util.TimeUtil;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.sdk.offline.PlaybackDownloader;

import java.util.List;

public class SectionAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Must not be null, since getCount, getItem and getView index it directly.
	 */
	private List<ChapterEntity> chapterList;
	private LayoutInflater layoutInflater;

	public SectionAdapter(Context context, List<ChapterEntity> list)
	{
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
		this.chapterList = list;
	}

	public void setChapterList(List<ChapterEntity> list)
	{
		this.chapterList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return chapterList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return chapterList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A new row is inflated and tagged once, so recycled rows skip the id lookups.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.section_item_layout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChapterEntity chapterEntity = chapterList.get(position);

		// The page must parse as an integer or Integer.valueOf throws; page "12" takes this
		// branch, "10000" the blanking one.
		if (Integer.valueOf(chapterEntity.getPage()) < 10000)
		{
			String startTime = TimeUtil.displayHHMMSS(chapterEntity.getTime());
			String pageNum = chapterEntity.getPage();
			if (startTime != null)
			{
				viewHolder.pageTv.setText(pageNum);
			}
			viewHolder.courseTv.setText(chapterEntity.getCourse());
			// Reset first so a recycled row never keeps the previous entry's image.
			viewHolder.previewImg.setImageResource(R.mipmap.portrait);
			if(chapterEntity.getThumb()!=null) {
				String localPath = PlaybackDownloader.getInstance().getThumbnailPath(MainConsts.PlayBackID,chapterEntity.getThumb())   ;
				// A non-empty local path loads as a file URI, avoiding the network.
				if(!TextUtils.isEmpty(localPath))
				{
					Picasso.with(mContext).load("file://" + localPath).into(viewHolder.previewImg);
				}
				else   {
					Picasso.with(mContext).load(chapterEntity.getThumb()).into(viewHolder.previewImg);
				}
			}

			// Both branches set label, colour, background and selection, since a recycled row may
			// carry the other state.
			if (chapterEntity.getIsCurrentItem())
			{
				viewHolder.sectionNum.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.current_section_bg));
				viewHolder.sectionNum.setText("播放中");
				viewHolder.sectionNum.setTextColor(Color.WHITE);
				convertView.setSelected(true);
				convertView.setBackgroundResource(R.color.session_selected_color);
			} else
			{
				viewHolder.sectionNum.setBackgroundDrawable(null);
				viewHolder.sectionNum.setText(startTime);
				viewHolder.sectionNum.setTextColor(mContext.getResources().getColor(R.color.playback_session_time));
				convertView.setSelected(false);
				convertView.setBackgroundResource(R.color.transparent);
			}
		} else
		{
			// Clears every text so recycled content does not show through.
			viewHolder.sectionNum.setText("");
			viewHolder.courseTv.setText("");
			viewHolder.pageTv.setText("");
			viewHolder.previewImg.setImageResource(R.drawable.white_board_placeholder);
		}
		return convertView;
	}


	class ViewHolder
	{
		@Bind(R.id.preview)
		ImageView previewImg;
		@Bind(R.id.page)
		TextView pageTv;
		@Bind(R.id.course)
		TextView courseTv;
		@Bind(R.id.section_num)
		TextView sectionNum;


		ViewHolder(View view)
		{
			ButterKnife.bind(this, view);
		}


	}
}
