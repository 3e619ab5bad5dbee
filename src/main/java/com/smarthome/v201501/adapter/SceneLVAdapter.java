/*
 * Lists scenes, showing each one's icon, area name and display name, and runs a scene when either
 * of its two buttons is pressed. A click builds a scene-execute command string and sends it with
 * SysUtil.sendBCHex(11, …). It then stores the scene on the adapter's context, which must be a
 * SceneActivity. Finally it broadcasts an intent with cmdID 19 and the scene name through
 * SelrelioApplication.currentActivity.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.view.SceneActivity;

import java.util.ArrayList;

/**
 * SceneLVAdapter 模式场景适配器
 */
public class SceneLVAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<SceneBean> sceneBeans;

    public SceneLVAdapter(Context context, ArrayList<SceneBean> sceneBeans)
    {
        this.context=context;
        // A null scene list becomes an empty one, so getCount returns 0 instead of failing.
        setSceneBean(sceneBeans);
    }

    private void setSceneBean(ArrayList<SceneBean> sceneBeans)
    {
        if (sceneBeans == null)
        {
            this.sceneBeans=new ArrayList<SceneBean>();
        }
        else
        {
            this.sceneBeans=sceneBeans;
        }
    }

    public int getCount()
    {
        return sceneBeans.size();
    }

    public SceneBean getItem(int position)
    {
        // On an empty list this returns a blank scene instead of calling get, which would throw.
        return getCount() == 0 ? new SceneBean() : sceneBeans.get(position);
    }

    public long getItemId(int position)
    {
        // The row id is the scene ID rather than the position.
        return getItem(position).getSceneID();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            vh=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_scene__listview_layout , parent , false);
            vh.btDo=(Button)convertView.findViewById(R.id.bt_item_scene_do);
            vh.btDoRightNow=(Button)convertView.findViewById(R.id.bt_item_scene_do_rightnow);
            vh.ivSceneImg=(ImageView)convertView.findViewById(R.id.iv_item_scene_image);
            vh.tvAreaName=(TextView)convertView.findViewById(R.id.tv_item_scene_area_name);
            vh.tvSceneName=(TextView)convertView.findViewById(R.id.tv_item_scene_name);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder) convertView.getTag();
        }
        SceneBean sceneBean=getItem(position);
        // The icon path is the assets image prefix plus the scene's icon name, and the bitmap is
        // reloaded on every bind.
        vh.ivSceneImg.setImageBitmap(BitmapUtil.getImageFromAssetsFile(context , Consts.assetsImagePath + sceneBean.getImgIco()));
        vh.tvAreaName.setText(sceneBean.getAreaName());
        vh.tvSceneName.setText(sceneBean.getScenedisplayname());
        // Both buttons get the same listener class, and onClick tells them apart by view ID. New
        // listeners are attached on every bind, so a reused row acts on its current position.
        vh.btDo.setOnClickListener(new SceneClickListener(position));
        vh.btDoRightNow.setOnClickListener(new SceneClickListener(position));
        return convertView;
    }

    class ViewHolder
    {
        private Button btDo;
        private Button btDoRightNow;
        private ImageView ivSceneImg;
        private TextView tvAreaName;
        private TextView tvSceneName;
    }

    /**
     * Holds the row position captured when the row was bound, so the click acts on that row's
     * scene.
     */
    class SceneClickListener implements View.OnClickListener
    {
        private int index;

        public SceneClickListener(int position)
        {
            this.index=position;
        }

        @Override
        public void onClick(View v)
        {
            SceneBean sceneBean=SceneLVAdapter.this.getItem(index); // 获取场景bean
            // state stays empty if the clicked view matches neither button ID.
            String state="";
            switch (v.getId())
            {
                case R.id.bt_item_scene_do_rightnow:
                    // The run-now button sends state "1".
                    state="1";
                    break;

                case R.id.bt_item_scene_do:
                    // The other button sends state "2".
                    state="2";
                    break;
            }
            // Example: scene ID 5 pressed with the run-now button gives "*HA*" + UID + "*" + IMEI
            // + "*SCENE*EXEC*5*1#".
            String strCmd="*HA*" + Consts.UID + "*" + Consts.IMEI + "*SCENE*EXEC*" + sceneBean.getSceneID() + "*" + state + "#";
            SysUtil.sendBCHex(11 , strCmd);
            ((SceneActivity) context).currentSceneBean=SceneLVAdapter.this.getItem(index);
            Intent intent=new Intent();
            // Only receivers registered for this action string get the scene-change notice.
            intent.setAction("com.smarthome.v201501.activity");
            // cmdID 19 and the scene name go out with the broadcast.
            // SelrelioApplication.currentActivity must be non-null at click time.
            intent.putExtra("cmdID" , 19);
            intent.putExtra("currentScence" , SceneLVAdapter.this.getItem(index).getScenename());
            SelrelioApplication.currentActivity.sendBroadcast(intent);
        }
    }
}
