/*
 * Shows a song list with the singer and song name in each row, and highlights the row whose
 * position equals the pos field of MusicActivity. getView casts the context to MusicActivity, so
 * this adapter works only with that activity as its context. When pos changes, the owner must
 * refresh the list for the highlight to move.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.MusicBean;
import com.smarthome.v201501.view.MusicActivity;

import java.util.ArrayList;

/**
 * Adapter MusicActivity 音乐列表listview适配器
 */
public class MusicAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<MusicBean> musics;

    public MusicAdapter(Context context, ArrayList<MusicBean> musics)
    {
        this.context=context;
        // setMusics swaps a null list for an empty one, so getCount always has a list to measure.
        setMusics(musics);
    }

    public void setMusics(ArrayList<MusicBean> musics)
    {
        if (musics == null)
        {
            this.musics=new ArrayList<MusicBean>();
        }
        else
        {
            // The caller's list is kept as-is. Later changes to it show up after the list view is
            // notified.
            this.musics=musics;
        }
    }

    public int getCount()
    {
        return musics.size();
    }

    public MusicBean getItem(int position)
    {
        // On an empty list this returns a blank song instead of calling get, which would throw.
        return getCount() == 0 ? new MusicBean() : musics.get(position);
    }

    public long getItemId(int position)
    {
        // The row id is the song's music ID.
        return getItem(position).getMusicID();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            vh=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_music , parent , false);
            vh.tvSinger=(TextView)convertView.findViewById(R.id.tv_item_music_singer);
            vh.tvSong=(TextView)convertView.findViewById(R.id.tv_item_music_song);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder) convertView.getTag();
        }
        MusicBean music=getItem(position);
        vh.tvSinger.setText(music.getSingerName());
        vh.tvSong.setText(music.getMusicName());
        // 高亮显示MusicActivity当前位置的歌曲
        int pos=((MusicActivity) context).pos;
        // Rows are recycled, so a row that is not the current song clears its background
        // explicitly. Otherwise it could keep an earlier highlight.
        if (pos == position)
        {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_main_color));
        }
        else
        {
            convertView.setBackground(null);
        }
        return convertView;
    }

    class ViewHolder
    {
        private TextView tvSinger;
        private TextView tvSong;

    }

}
