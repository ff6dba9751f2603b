/*
 * Binds a list of Devicemodel entries to rows of the bluetooth_device_name layout. The adapter and
 * setData share one ArrayList, so the shown rows change when that list's contents are replaced and
 * the adapter is notified. getView reuses rows through a ViewHolder kept in each row's tag and
 * writes the device's name and address. It then sets the progress bar, status text and icon from
 * the model's numeric state and type, and applies the type 1 rule last so that it overrides the
 * state rules.
 */
package com.dorneRa.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorneRa.R;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<Devicemodel> implements View.OnClickListener {
/**
 * Same list object handed to the base ArrayAdapter, so changes made through it are what getItem
 * and the rows see.
 */
private ArrayList<Devicemodel> dataSet ;
Context mContext ;
String name ;

    /**
     * Caches one row's child views and is stored as that row's tag, so findViewById runs only when
     * a row is first inflated.
     */
    private static class ViewHolder {
        TextView txtName ;
        TextView txtstatus ;
        ImageView imgcobra;
        ProgressBar pgstatus ;
        TextView txtdeviceaddress ;
    }

    private static final int STATE_Not=4;

    /**
     * Values compared with Devicemodel.getType(); the literal 0 checks in getView test the same
     * value as PAIRED_DEVICE.
     */
    private static final int PAIRED_DEVICE=0;
    private static final int OTHER_DEVICE=1;

public DeviceAdapter(ArrayList<Devicemodel> data , Context context){
    super(context, R.layout.bluetooth_device_name , data);
     this.dataSet = data ;
    this.mContext = context ;
}

    @Override
    public void onClick(View view) {
    int position = (Integer) view.getTag();
    Devicemodel dataModel = getItem(position);
    view.getId();
    }

    private int lastPosition = -1;
    public void setData(ArrayList<Devicemodel> data){
        // the base adapter shows dataSet, the constructor's list, so the devices are copied into
        // it; data may be that list itself, which clear() would empty first
        ArrayList<Devicemodel> devices = new ArrayList<>(data) ;
        dataSet.clear();
        dataSet.addAll(devices);
        notifyDataSetChanged();
    }
@Override
public View getView(int posi  , View cView , ViewGroup parent){
   Devicemodel data = getItem(posi);
ViewHolder viewHolder ;
final View result ;

// A null cView means there is no row to reuse, so one is inflated with attachToRoot false and its
// holder is built once.
if(cView == null){
    viewHolder = new  ViewHolder();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    cView = inflater.inflate(R.layout.bluetooth_device_name, parent, false);
    viewHolder.txtName = (TextView) cView.findViewById(R.id.txtdevicename);
    viewHolder.imgcobra = (ImageView) cView.findViewById(R.id.imgcobra);
    viewHolder.pgstatus = (ProgressBar) cView.findViewById(R.id.pgstatus);
    viewHolder.txtdeviceaddress = (TextView) cView.findViewById(R.id.txtdeviceaddress);
    viewHolder.txtstatus = (TextView) cView.findViewById(R.id.txtDeviceStatus);
    result = cView;
    cView.setTag(viewHolder);
 }
else{
    viewHolder = (ViewHolder) cView.getTag();
    result = cView;
 }
lastPosition = posi;
// name is a field, so it keeps the last bound row's name between calls; a device reporting a null
// name gets the fixed fallback label.
name =  data.getBtdevice().getName();
    if(name == null){
        name ="Cobra Device" ;
    }
viewHolder.txtName.setText(name );
    viewHolder.txtdeviceaddress.setText(data.getBtdevice().getAddress());
// Each listed state sets the progress bar and the status text together, while a state not listed
// leaves them as the reused row last had them. For example, state 2 shows the progress bar and
// hides the text, and state 4 hides both.
switch(data.getState()) {
    case 3:
        if(data.getType()==PAIRED_DEVICE) {
            viewHolder.imgcobra.setBackgroundResource((R.drawable.home_screen_devices));
        }
        viewHolder.pgstatus.setVisibility(View.GONE);
        viewHolder.txtstatus.setText("connected");
        viewHolder.txtstatus.setVisibility(View.VISIBLE);
        break;
    case 2:
        viewHolder.pgstatus.setVisibility(View.VISIBLE);
        viewHolder.txtstatus.setVisibility(View.GONE);
        if(data.getType()==PAIRED_DEVICE) {
            viewHolder.imgcobra.setBackgroundResource((R.drawable.home_screen_devices));
        }
        break;
    case STATE_Not:
        if(data.getType()==0) {
            viewHolder.imgcobra.setBackgroundResource(R.drawable.ic_pair_device_disconnected);
        }
        viewHolder.pgstatus.setVisibility(View.GONE);
        viewHolder.txtstatus.setVisibility(View.GONE);
        break;
    case 0:
        if(data.getType()==0) {
            viewHolder.imgcobra.setBackgroundResource(R.drawable.ic_pair_device_disconnected);
        }
        viewHolder.pgstatus.setVisibility(View.GONE);
        viewHolder.txtstatus.setText("Disconnected");
        viewHolder.txtstatus.setVisibility(View.VISIBLE);
        break;
    case 5:
    case 6:
        viewHolder.pgstatus.setVisibility(View.VISIBLE);
        viewHolder.txtstatus.setVisibility(View.GONE);
        if(data.getType()==0) {
            viewHolder.imgcobra.setBackgroundResource((R.drawable.home_screen_devices));
        }
        break;
}

// Runs after the switch, so it wins: with state 3 and type 1 the text is set to connected but then
// hidden, and the generic Bluetooth icon replaces any image set above.
if(data.getType()==OTHER_DEVICE){
        viewHolder.txtstatus.setVisibility(View.GONE);
        viewHolder.imgcobra.setBackgroundResource((R.drawable.ic_device_bt_icon));
 }

    return result ;
}
}
