/*
 * Lists PlayNode entries for device management. getView picks one of two row layouts by whether
 * the node is a child, then sets the caption and an icon. Directories get a group icon; other
 * nodes get a DVR or camera icon in an online or offline form. Item IDs are plain positions.
 */
package com.smarthome.v201501.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.PlayNode;

import java.util.List;

public class DeviceManagerAdapter  extends BaseAdapter {
	 
	
	private  List<PlayNode> nodeList;
	private  LayoutInflater inflater;
	
	public TextView txtName;
	public TextView txtParameters;
	public TextView txtDelete;
	public ProgressDialog progressDialog;
	int currentPosition;
	
	

	 /**
	  * The list is kept by reference; setNodeList can replace it later.
	  */
	 public DeviceManagerAdapter(Context con,List<PlayNode> list )
	 {
		    this.nodeList = list;
		    this.inflater = LayoutInflater.from( con );
	 }
	
	@Override
	public int getCount() {
		 
		return nodeList.size();
	}

	@Override
	public PlayNode getItem(int position) {
		 
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		 
		return  position;
	}
	
	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
	}
	
	/**
	 * A new row and ViewHolder are made on every call, and convertView is ignored; the holder is
	 * only attached as a tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		 
		PlayNode node = nodeList.get( position );
		
		
		ViewHolder vh = new ViewHolder();
		View view =null;
		 
		if( !(node.isChild)    )
			 view = inflater.inflate( R.layout.device_manage_item_1, null  );
		else
		   view = inflater.inflate( R.layout.device_manage_item_2, null  );
	
		vh.tv = (TextView) view.findViewById( R.id.tvCaption  );
		vh.img = (ImageView) view.findViewById(  R.id.imgCamera  );
		
		 
		
		 
		view.setTag( vh );
		 
		if( node.IsDirectory()   ){
			 
			vh.tv.setText(  node.getName() );
			 
			vh.img.setBackgroundResource( R.drawable.camera_group  );
			
		}else{
			 
			vh.tv.setText(  node.getName()      );
			
			
			// Non-directory nodes get one of four icons, chosen by IsDvr and then isOnline.
			if( node.IsDvr() ){
				
				if( !(node.isOnline())  ){
					vh.img.setBackgroundResource( R.drawable.dvr_offline    );
				}else{
					vh.img.setBackgroundResource( R.drawable.dvr_online    );
				}
			}else{
				if( !(node.isOnline())  ){
					vh.img.setBackgroundResource( R.drawable.camera_offline    );
				}else{
					vh.img.setBackgroundResource( R.drawable.camera_online    );
				}
			}
			
		}

		
		
		return	view   ;
	}
	

	
	class ViewHolder{
		
		ImageView img;
		TextView tv;
		
 
	}
	
}
