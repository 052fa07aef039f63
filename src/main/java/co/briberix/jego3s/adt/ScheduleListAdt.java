/*
 * Binds a list of ScheduleData entries to rows inflated from the scheduleadtlayout layout, showing
 * each entry's start date and time, subject and note. Rows are recycled through a ListViewHolder
 * kept as the view's tag. The entry list is held by reference in a public field.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.R;
import co.briberix.jego3s.ScheduleAct;

import java.util.ArrayList;

//리스트뷰를 커스터마이징하는 어댑터
public class ScheduleListAdt extends BaseAdapter{
 private LayoutInflater mInflater;
 /**
  * Shared with the caller, so changes to it appear only after notifyDataSetChanged.
  */
 public ArrayList<ScheduleData> listScheduleData;
 public ScheduleAct scheduleAct;
 //생성자
 public ScheduleListAdt(ScheduleAct scheduleAct, ArrayList<ScheduleData> listScheduleData){
  this.scheduleAct = scheduleAct; 
  this.listScheduleData = listScheduleData;
  mInflater = (LayoutInflater)scheduleAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 }
 //Adapter에 사용되는 데이터의 개수를 리턴
 public int getCount()
 {
  return listScheduleData.size();
 }
 //지정한 위치(position)에 있는 데이터 리턴  
 public Object getItem(int position){
  return listScheduleData.get(position);
 }
 //지정한 위치(position)에 있는 데이터의 row id값 리턴  
  public long getItemId(int position){
  return position;
 }
 //지정한 위치(position)에 있는 데이터와 관계된 뷰(row)리턴 
 public View getView(int position, View convertView, ViewGroup parent)
 {
  ListViewHolder holder;
  // Only a newly inflated row looks up its three TextViews. A recycled row reuses its tagged
  // holder and has all three texts overwritten.
  if (convertView == null) {
   LayoutInflater layoutInflater = (LayoutInflater)scheduleAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   convertView = layoutInflater.inflate(R.layout.scheduleadtlayout, parent, false);  
   
   holder = new ListViewHolder();
   holder.TextViewDateTime =  (TextView)convertView.findViewById(R.id.TextViewDateTime);
   holder.TextViewTitle = (TextView)convertView.findViewById(R.id.TextViewTitle);
   holder.TextViewBody = (TextView)convertView.findViewById(R.id.TextViewBody);
   convertView.setTag(holder);
     }else{
   holder = (ListViewHolder)convertView.getTag();
  }  
  ScheduleData srcData = listScheduleData.get(position);
  // Date and time are joined with a line break, so this view shows the date above the time.
  holder.TextViewDateTime.setText(srcData.StartDate + "\n" + srcData.StartTime);
  holder.TextViewTitle.setText(srcData.Subject);
  holder.TextViewBody.setText(srcData.Note);
  return convertView;
 }    
 private class ListViewHolder{    
  TextView TextViewDateTime;
  TextView TextViewTitle;
  TextView TextViewBody;
 }    

}
