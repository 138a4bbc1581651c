/*
 * Backs a sticky-header ListView of ProgramContent entries. Each row shows a program's base name,
 * and each header shows a localized label for its source type; headers are grouped by the type's
 * last character. Two selection states exist side by side. One is the checked flag on each
 * ProgramContent, set by setChecked, selectAll and deselectAll and drawn as a check mark. The
 * other is a single selectedPosition, set directly or by matching the playing program's name, and
 * drawn through the row view's selected state; every mutator ends by notifying the list so rows
 * are rebound.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ProgramContent;
import com.evratia.ledmanager.app.model.TerminalPlayingProgam;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

//节目列表
public class StickyProgramListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter{
	/**
	 * Kept by reference, so the check flags set here are stored on the caller's ProgramContent
	 * objects. The list must be non-null for getCount.
	 */
	private List<ProgramContent> programs;
	private Context context;
	//设置选中位置
	private int selectedPosition = -1;
	public StickyProgramListAdapter(Context context, List<ProgramContent> programs){
		this.context = context;
		this.programs = programs;


	}
	/**
	 * Maps the four known source types to localized labels. Any other value is shown as-is, and
	 * null returns null.
	 */
	private String getTypeLabel(String type){
		if("lan".equals(type)){
			return context.getResources().getString(R.string.lan);
		}else if("usb".equals(type)){
			return context.getResources().getString(R.string.usb);
		}else if("usb-synced".equals(type)){
			return context.getResources().getString(R.string.usb_synced);
		}else if("internet".equals(type)){
			return context.getResources().getString(R.string.internet);
		}
		return type;
	}

	/**
	 * Only names ending in .vsn or .VSN produce text; all others give null, which leaves the row
	 * text empty. Example: "hall_01.vsn" gives "hall", and "hall.vsn" gives "hall". Mixed case
	 * such as ".Vsn" gives null.
	 */
	private String getProgramBaseName(String programName){
		if(!TextUtils.isEmpty(programName)){
			if(programName.endsWith(".vsn")||programName.endsWith(".VSN")){
				// Cuts at the first underscore anywhere in the name, otherwise before the last
				// dot. An underscore at index 0 yields an empty name.
				int pos = programName.indexOf("_") != -1?programName.indexOf("_"):programName.lastIndexOf(".");
				programName = programName.substring(0, pos);
				return programName;
			}else{
				return null;
			}
		}
		return null;
	}

	public class ProgramHeaderViewHolder{
		public TextView headerText;
	}
	/*
	 * 节目preg列表的headerview
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ProgramHeaderViewHolder headerVH = null;
		if(convertView == null){
			headerVH = new ProgramHeaderViewHolder();
			// Inflated without a parent. The holder is stored as the view tag, so a recycled
			// header skips the view lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item_tag, null);
			headerVH.headerText = (TextView) convertView.findViewById(R.id.tv_name_tag);
			convertView.setTag(headerVH);
		}else{
			headerVH = (ProgramHeaderViewHolder) convertView.getTag();
		}
		String headerStr = programs.get(position).getType();
		headerVH.headerText.setText(getTypeLabel(headerStr));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String str=programs.get(position).getType();
		// The header id is the type's last character: "lan" gives 'n' (110), "usb" gives 'b' (98),
		// "usb-synced" gives 'd' and "internet" gives 't'. Types ending in the same character
		// share a header id, and an empty or null type throws.
		char headerChar = str.substring(str.length()-1).charAt(0);
		return headerChar;
	}

	/**
	 * Clears the check flag stored on each ProgramContent. This is separate from selectedPosition.
	 */
	public void deselectAll(){
		for(int i = 0;i < programs.size(); i++){
			programs.get(i).setChecked(false);
		}
		notifyDataSetInvalidated();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetInvalidated();
	}
	/**
	 * pos must be a valid index into programs. The flag lives on the item, so it is independent of
	 * setSelectedPosition.
	 */
	public void setChecked(int pos, boolean isChecked){
		programs.get(pos).setChecked(isChecked);
		notifyDataSetInvalidated();
	}

	public class ProgramItemViewHolder{
		public TextView nameText;
		public ImageView checkImage;
		public LinearLayout contentLayout;
	}

	/**
	 * If several names match, the last one wins. If none matches, or nothing plays (null), the
	 * previous selection stays. Every program name must be non-null.
	 */
	public void selectProgram(TerminalPlayingProgam program){
		for(int i = 0; i< programs.size(); i++){
			if(program != null && programs.get(i).getName().equals(program.getName())){
				selectedPosition = i;
			}
		}
		// Runs even when nothing matched, so rows are rebound either way.
		notifyDataSetChanged();
	}

	public void setPrograms(List<ProgramContent> programs){
		// Replaces the list without resetting selectedPosition, so the old index stays selected in
		// the new list if it is still in range.
		this.programs = programs;
		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int section) {
		// Section lookups always answer 0 and getSections is empty, so no sections are offered to
		// the list.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	public void selectAll(){
		for(int i = 0;i < programs.size(); i++){
			programs.get(i).setChecked(true);
		}
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change meaning when the list is replaced.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProgramItemViewHolder programVh =null;
		// Rows are inflated without a parent and keep their three views in a tag holder for reuse.
		if (convertView == null) {
			programVh = new ProgramItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null);
			programVh.nameText = (TextView) convertView.findViewById(R.id.item_program_text);
			programVh.checkImage = (ImageView) convertView.findViewById(R.id.image_check);
			programVh.contentLayout = (LinearLayout) convertView.findViewById(R.id.linear_content);
			convertView.setTag(programVh);
		} else
			programVh = (ProgramItemViewHolder)convertView.getTag();

		// The check mark and background come from the item's own flag. selectedPosition only
		// drives setSelected below.
		if(programs.get(position).getChecked()){
			programVh.contentLayout.setBackgroundResource(R.color.terminal_handle);
			programVh.checkImage.setImageResource(R.drawable.right);
		}else{
			programVh.contentLayout.setBackgroundResource(R.color.terminal_handle_float);
			programVh.checkImage.setImageResource(R.drawable.rgb_holder);
		}

		//选中
		if(position == selectedPosition){
			// Both branches set the state, because a recycled view may still carry the selection
			// of the row it showed before.
			convertView.setSelected(true);
		}else{
			convertView.setSelected(false);
		}
		// Example: "lobby.VSN" shows "lobby".
		programVh.nameText.setText(getProgramBaseName(programs.get(position).getName()));
		return convertView;
	}
}
