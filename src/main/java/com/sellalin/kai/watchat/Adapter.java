/*
 * Binds a list of row titles and a parallel list of on/off states to rows that each show a name
 * and a switch, and turns taps into callbacks. A row tap goes through the adapter's single click
 * handler, which reads the row position stored in the view's tag during binding. A switch change
 * calls the switch listener with that row's position and new state. The last row also shows the
 * saved city name. Both listeners are set by the caller after construction, and the switch
 * listener must be set before any switch is toggled, since it is called without a null check.
 */
package com.sellalin.kai.watchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for every row view, so the position must come from the
 * view's tag rather than from the listener.
 */
public  class  Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> implements View.OnClickListener {


    /**
     * Both lists are kept as given and must stay the same length, since each position indexes
     * both; getItemCount follows items.
     */
    public Adapter(List<String> items, List<Boolean> switchs, Context context) {
        this.items = items;
        this.switchs = switchs;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_1,parent,false);

        //将创建的View注册点击事件
        ViewHolder holder=new ViewHolder(view);
        // Registered once per created view; recycling keeps this listener, and only the tag
        // changes in onBindViewHolder.
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onClick(View v) {
        // With no item listener set, taps are ignored.
        if (mOnItemClickListener != null){
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener =listener;
    }

    public void setOnSwicthClickListener(OnSwicthClickListener listener){
        this.onSwicthClickListener =listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // 将position保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);
        holder. name.setText(items.get(position));
        // A recycled holder still carries the listener of the row it showed before; drop it so
        // setting this row's state toggles nothing.
        holder.aSwitch.setOnCheckedChangeListener(null);
        holder.aSwitch .setChecked(switchs.get(position));
        holder.aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.aSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                // The position captured here is the one bound now; a later rebind of this holder
                // replaces this listener.
                onSwicthClickListener .OnClick(position,isChecked,buttonView);
            }
        });
        // Only the final row shows the city; with four titles that is position 3. The name comes
        // from the "cityname" preference, with a fixed default when none has been saved.
        if(position==items.size()-1) {
            SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            TextView sub = (TextView) holder.itemView.findViewById(R.id.subtext);
            sub.setText(preferences.getString("cityname","北京市") );
            TextView time = (TextView) holder.itemView.findViewById(R.id.time);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        Switch aSwitch;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            aSwitch = (Switch) view.findViewById(R.id.Aswitch);
        }
    }

    //为了给item 注册整个布局的点击事件，定义一个回调接口
    public interface OnItemClickListener{
        //相应回调方法
        void onItemClick(View view, int position);
    }

    public interface OnSwicthClickListener{
        //相应回调方法
        void  OnClick(int position,boolean checked,CompoundButton buttonView);
    }
    private Adapter.OnItemClickListener mOnItemClickListener = null;
    private Adapter.OnSwicthClickListener onSwicthClickListener = null;
    private List<String> items = new ArrayList<String>();
    private List<Boolean> switchs = new ArrayList<Boolean>();
    private Context context;
}
