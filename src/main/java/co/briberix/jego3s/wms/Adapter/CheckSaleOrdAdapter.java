/*
 * Binds each sales-order detail line from a shared list to a row showing product, barcode and
 * quantities, and lets the user pick an issuing storehouse, rack, waiting office and waiting
 * storehouse through single-choice dialogs. Each choice is written straight back into the row's
 * WMS_Sale_ord_d fields (scode, rcode, ocode_in, scode_in), so the caller's list itself carries
 * the user's selections. A ViewHolder cached on each recycled view keeps the rack and
 * waiting-storehouse choices for the row last bound to it. UpdateRackList and UpdateWaitStoreHouse
 * rebuild those choices from the app-wide lists and must run before anything reads mListRackName
 * or mListStoreHouseName. An overlay covers rows whose check_state marks them as processed, with
 * labels that depend on whether the activity type is "picking", and a long press on a state-1 row
 * asks the activity to cancel that check.
 */
package co.briberix.jego3s.wms.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Activity.CheckSaleOrdActivity;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.StoreHouse;
import co.briberix.jego3s.wms.Data.WMS_Sale_ord_d;
import co.briberix.pub.util.ViewUtil;

import java.util.ArrayList;

public class CheckSaleOrdAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private MyApp myapp;
    /**
     * The caller's list reference is kept, so item edits made here are visible to the activity,
     * and getView reads the item fresh on every bind and click.
     */
    private ArrayList<WMS_Sale_ord_d> mArrayList;
    /**
     * Serves as dialog context and supplies the office lists (mListOffice, mListOfficeName) and
     * CancelCheck used by the row handlers.
     */
    private CheckSaleOrdActivity checkSaleOrdActivity;
    /**
     * Compared with "picking" to choose which check_state values get which overlay label; any
     * other value uses the second mapping.
     */
    private String ActivityType;

    public CheckSaleOrdAdapter(CheckSaleOrdActivity checkSaleOrdActivity, ArrayList<WMS_Sale_ord_d> arrayList, MyApp myapp,String ActivityType) {
        this.checkSaleOrdActivity =checkSaleOrdActivity;
        this.mArrayList = arrayList;
        this.myapp = myapp;
        this.ActivityType =ActivityType;
        mInflater =(LayoutInflater) checkSaleOrdActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is created only when a new view is inflated; recycled views reuse it, so every
        // per-row setting below must be reapplied on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.checksaleordadapterlayout,parent,false);
            holder = new ViewHolder();
            holder.TextViewPname = convertView.findViewById(R.id.TextViewPname);
            holder.TextViewBarcode = convertView.findViewById(R.id.TextViewBarcode);
            holder.TextViewBoxQty =convertView.findViewById(R.id.TextViewBoxQty);
            holder.TextViewpceQty =convertView.findViewById(R.id.TextViewpceQty);
            holder.TextViewTotalQty = convertView.findViewById(R.id.TextViewTotalQty);
            holder.TextViewTotalCheckQty =convertView.findViewById(R.id.TextViewTotalCheckQty);
            holder.EditTextPickingStoreHouse =convertView.findViewById(R.id.EditTextPickingStoreHouse);
            holder.EditTextPickingRack =convertView.findViewById(R.id.EditTextPickingRack);
            holder.EditTextWaitOffice =convertView.findViewById(R.id.EditTextWaitOffice);
            holder.EditTextWaitStoreHouse =convertView.findViewById(R.id.EditTextWaitStoreHouse);
            holder.EditTextCheckLoadQty =convertView.findViewById(R.id.EditTextCheckLoadQty);
            holder.RelativeLayoutCorver =convertView.findViewById(R.id.RelativeLayoutCorver);
            holder.TextViewState =convertView.findViewById(R.id.TextViewState);
            holder.TextViewTotalCheckQty.setVisibility(View.GONE);
            holder.RelativeLayoutCorver.setVisibility(View.GONE);
            holder.EditTextCheckLoadQty.clearFocus();
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder)convertView.getTag();
        }
        // A recycled EditText may still carry the watcherQty of the row it showed before; every
        // item's watcher is removed so edits here cannot update the wrong item.
        clearWatcher(holder.EditTextCheckLoadQty);
        WMS_Sale_ord_d item = mArrayList.get(position);
        if(item !=null){
            // With no pnorm only the name is shown; otherwise the label gets the form name(pnorm).
            if (TextUtils.isEmpty(item.pnorm)){//규격값이 안들어갔을때는 상품명만 표시하도록
                holder.TextViewPname.setText("상품명: "+item.pname);
            }else{
                holder.TextViewPname.setText("상품명(규격): "+item.pname+"("+item.pnorm+")");
            }
            holder.TextViewBarcode.setText(item.pce_bcode1);
            holder.TextViewBoxQty.setText("박스: "+myapp.getQntFormat(item.box_qty));
            holder.TextViewpceQty.setText("낱개:"+myapp.getQntFormat(item.pce_qty));
            holder.TextViewTotalQty.setText("총수량: "+myapp.getQntFormat(item.qty));
             //출고창고 List

                if(item.scode != -1) {
                    // The code is matched exactly against each getStoHouseCode() entry. The
                    // last entry that equals it wins, and the field stays empty if none does.
                    String StohouseName="";
                    for(int j=0;j<myapp.getStoHouseCode().length;j++) {
                        if(myapp.getStoHouseCode()[j].equals(Integer.toString(item.scode))) {
                            StohouseName=myapp.getStoHouses()[j];
                        }
                    }
                    holder.EditTextPickingStoreHouse.setText(StohouseName);
                    // UpdateRackList also writes a default rack name into the rack field; the
                    // rcode block further down then overrides it for this item.
                    UpdateRackList(Integer.toString(item.scode),holder,position);
                }else{
                    // With scode -1 the first storehouse is shown and its code, read back from
                    // that text, drives the rack list; item.scode itself stays -1 until the user
                    // picks one.
                    holder.EditTextPickingStoreHouse.setText(myapp.getStoHouses()[0]);
                    UpdateRackList(ViewUtil.getEditTextCodeString(myapp,holder.EditTextPickingStoreHouse, myapp.getStoHouses()),holder,position);
                }

                //대기창고중에 지점 거래처 list
                if (item.ocode_in ==-1) {
                    // With ocode_in -1 the first office name is shown, but waiting storehouses are
                    // built for the app's own office code; item.ocode_in is not changed here.
                    holder.EditTextWaitOffice.setText(checkSaleOrdActivity.mListOfficeName[0]);
                    UpdateWaitStoreHouse(myapp.getOfcCode(), holder, position);
                }else{
                    String OfficeName="";
                    // Office codes are compared as integers; the last match wins and the field
                    // stays empty when no office matches.
                    for (int i=0;i<checkSaleOrdActivity.mListOffice.size();i++){
                        if(checkSaleOrdActivity.mListOffice.get(i).code ==item.ocode_in){
                            OfficeName=checkSaleOrdActivity.mListOffice.get(i).name;
                        }
                    }
                    holder.EditTextWaitOffice.setText(OfficeName);
                    UpdateWaitStoreHouse(item.ocode_in, holder, position);
                }

                //대기창고list
                if(item.scode_in ==-1){
                    // With scode_in -1 the first entry of the app-wide storehouse list is shown,
                    // not an entry of this office's waiting list.
                    holder.EditTextWaitStoreHouse.setText(myapp.getStoHouses()[0]);
                }else {
                    // The waiting list is rebuilt for the effective office, the app's own when
                    // ocode_in is -1, so that the prefix search below reads current names.
                    UpdateWaitStoreHouse(item.ocode_in ==-1 ? myapp.getOfcCode() : item.ocode_in, holder, position);
                    // Entries have the form "[scode] name", for example "[12] Main" for scode 12.
                    // The test matches the "[scode]" prefix, and the last matching entry is kept.
                    String WaitStohouseName="";
                    for (int j=0;j<holder.mListStoreHouseName.length;j++) {
                        if(holder.mListStoreHouseName[j].startsWith("["+Integer.toString(item.scode_in)+"]")) {//대기 창고안에 대기창교명이 있으면 이름넣기
                            WaitStohouseName=holder.mListStoreHouseName[j];
                        }
                    }
                    holder.EditTextWaitStoreHouse.setText(WaitStohouseName);//디폴트 세팅
                }

                //출고랙
                if (item.rcode == -1) {
                    // The first rack of the list just built is shown; this needs UpdateRackList to
                    // have produced at least one rack.
                    holder.EditTextPickingRack.setText(holder.mListRackName[0]);
                }else{
                    String RackName="";
                    // Racks are matched by exact rcode; the last match wins and the text is empty
                    // when none matches.
                    for (int j=0;j<holder.mListRack.size();j++){
                        if(holder.mListRack.get(j).rcode ==item.rcode){
                            RackName=holder.mListRack.get(j).name;
                        }
                    }
                    holder.EditTextPickingRack.setText(RackName);
                }
        }

        // The anonymous listeners below need a final reference, and holder is assigned in two
        // branches, so it is copied.
        final ViewHolder holder1 =holder;

        // Listeners are set again on every bind so that they capture the current position; each
        // call replaces the listener left from the previous row.
        holder.EditTextPickingStoreHouse.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(checkSaleOrdActivity,R.style.Theme_Holo_Dialog_Alert);
                // The preselected entry comes from ViewUtil.getEditTextCodeIndex on the field's
                // current text, and the chosen entry is read from the dialog list's checked
                // position.
                alt_bld.setTitle(R.string.prompt_stohouse)
                        .setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, holder1.EditTextPickingStoreHouse,myapp.getStoHouses()),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                ListView lw = ((AlertDialog)dialog).getListView();
                                Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                holder1.EditTextPickingStoreHouse.setText(checkedItem.toString());
                                // The new code is written to the row first, then the rack list is
                                // rebuilt. UpdateRackList also resets the rack text to the first
                                // rack of this storehouse, and the row's rcode is set to that
                                // rack.
                                mArrayList.get(position).scode =Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,holder1.EditTextPickingStoreHouse,myapp.getStoHouses()));
                                UpdateRackList(ViewUtil.getEditTextCodeString(myapp,holder1.EditTextPickingStoreHouse,myapp.getStoHouses()),holder1,position);
                                // rcode follows the default rack set by UpdateRackList, for
                                // example the first rack whose scode equals the new code, else the
                                // first shared rack, or -1 when the list is empty.
                                mArrayList.get(position).rcode =holder1.mRack !=null ? holder1.mRack.rcode : -1;
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });

        holder.EditTextPickingRack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(checkSaleOrdActivity,R.style.Theme_Holo_Dialog_Alert);
                alt_bld.setTitle(R.string.prompt_Rack)
                        .setSingleChoiceItems(holder1.mListRackName, ViewUtil.getEditTextCodeIndex(myapp, holder1.EditTextPickingRack,holder1.mListRackName),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        holder1.EditTextPickingRack.setText(checkedItem.toString());
                                        // mListRack and mListRackName are built in the same order,
                                        // so the checked index selects the matching Rack object.
                                        holder1.mRack = holder1.mListRack.get(lw.getCheckedItemPosition());//선택된 순번으로 객체 선택
                                        mArrayList.get(position).rcode =holder1.mListRack.get(lw.getCheckedItemPosition()).rcode ;
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });

        holder.EditTextWaitOffice.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(checkSaleOrdActivity,R.style.Theme_Holo_Dialog_Alert);
                // The dialog offers the activity's office names and reuses the storehouse prompt
                // as its title.
                alt_bld.setTitle(R.string.prompt_stohouse)
                        .setSingleChoiceItems(checkSaleOrdActivity.mListOfficeName, ViewUtil.getEditTextCodeIndex(myapp, holder1.EditTextWaitOffice,checkSaleOrdActivity.mListOfficeName),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        holder1.EditTextWaitOffice.setText(checkedItem.toString());
                                        // The office code is parsed from the chosen text; only the
                                        // waiting-storehouse choices are rebuilt, while that
                                        // field's text and scode_in keep their values.
                                        mArrayList.get(position).ocode_in =Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,holder1.EditTextWaitOffice,checkSaleOrdActivity.mListOfficeName));
                                        UpdateWaitStoreHouse(mArrayList.get(position).ocode_in,holder1,position);
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });

        //대기창고
        holder.EditTextWaitStoreHouse.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(checkSaleOrdActivity,R.style.Theme_Holo_Dialog_Alert);
                alt_bld.setTitle(R.string.prompt_stohouse)
                        .setSingleChoiceItems(holder1.mListStoreHouseName, ViewUtil.getEditTextCodeIndex(myapp, holder1.EditTextWaitStoreHouse,holder1.mListStoreHouseName),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        holder1.EditTextWaitStoreHouse.setText(checkedItem.toString());
                                        // Integer.parseInt throws NumberFormatException if the
                                        // code read from the chosen text is not a plain integer.
                                        mArrayList.get(position).scode_in =Integer.parseInt(ViewUtil.getEditTextCodeString(myapp,holder1.EditTextWaitStoreHouse,holder1.mListStoreHouseName));
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });



        // In picking mode states 1 and 2 get the same label and state 3 another; otherwise states
        // 2 and 3 each get their own; other states hide the overlay, which resets recycled views.
        if(ActivityType.equals("picking")) {
            if (item.check_state ==1) {
                holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
                holder.TextViewState.setText("불출완료");
                holder.TextViewState.setTextColor(Color.parseColor("#00FF00"));
            }else if (item.check_state ==2) {
                holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
                holder.TextViewState.setText("불출완료");
                holder.TextViewState.setTextColor(Color.parseColor("#00FF00"));
            }else if (item.check_state ==3) {
                holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
                holder.TextViewState.setText("패킹완료");
                holder.TextViewState.setTextColor(Color.parseColor("#0000FF"));
            }else{
                holder.RelativeLayoutCorver.setVisibility(View.GONE);
            }
        }else{
            if (item.check_state ==2) {
                holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
                holder.TextViewState.setText("패킹완료");
                holder.TextViewState.setTextColor(Color.parseColor("#00FF00"));
            }else if (item.check_state ==3) {
                holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
                holder.TextViewState.setText("출고완료");
                holder.TextViewState.setTextColor(Color.parseColor("#0000FF"));
            }else{
                holder.RelativeLayoutCorver.setVisibility(View.GONE);
            }
        }



        // The state is read from the list when tapped, not captured at bind time; a tap shows a
        // message only for states 1 and 2, while state 3 does nothing.
        holder.RelativeLayoutCorver.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mArrayList.get(position).check_state ==1){
                    MJToast.Show(checkSaleOrdActivity,"불출완료 된 내역은 수정할 수 없습니다.");
                }else if (mArrayList.get(position).check_state ==2){
                    MJToast.Show(checkSaleOrdActivity,"패킹완료 된 상품은 수정하실 수 없습니다(테스트)");
                }

            }
        });

        // Returning true consumes the long press. State 1 asks for confirmation and then hands the
        // row to CancelCheck; state 2 only shows a message.
        holder.RelativeLayoutCorver.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                if (mArrayList.get(position).check_state ==1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(checkSaleOrdActivity,R.style.Theme_Holo_Dialog_Alert);
                    builder.setMessage("불출완료를 취소하시겠습니까?")
                            .setCancelable(false)
                            .setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            checkSaleOrdActivity.CancelCheck(position);
                                        }
                                    })
                            .setNegativeButton("취소",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if (mArrayList.get(position).check_state ==2){
                    MJToast.Show(checkSaleOrdActivity,"패킹완료 된 상품은 수정하실 수 없습니다(테스트)");
                }
                return true;
            }
        });

        // The text is set before the item's watcher is attached, so loading the stored quantity
        // does not reach watcherQty as a user edit.
        holder.EditTextCheckLoadQty.setText(myapp.getQntFormat(item.state_qty));
        holder.EditTextCheckLoadQty.addTextChangedListener(item.watcherQty);
        // Only check_state 1 disables the four selectors; every other state leaves them enabled.
        if (item.check_state ==1){
            holder.EditTextPickingRack.setEnabled(false);
            holder.EditTextWaitOffice.setEnabled(false);
            holder.EditTextWaitStoreHouse.setEnabled(false);
            holder.EditTextPickingStoreHouse.setEnabled(false);
        }else{
            // 재사용된 뷰의 비활성 상태 복원
            holder.EditTextPickingRack.setEnabled(true);
            holder.EditTextWaitOffice.setEnabled(true);
            holder.EditTextWaitStoreHouse.setEnabled(true);
            holder.EditTextPickingStoreHouse.setEnabled(true);
        }

        return convertView;
    }
    /**
     * The argument is matched against each storehouse's ocode, so it acts as an office code. The
     * list keeps that office's storehouses in getStoreHouseAll order, and mStoreHouse becomes the
     * first of them, or stays null when none match.
     */
    private void UpdateWaitStoreHouse(int scode,ViewHolder holder,int position) {

        holder.mListStoreHouse.clear();
        holder.mStoreHouse =null; // 선택된 대기창고 클리어
        for (StoreHouse item : myapp.getStoreHouseAll()) {
            //1.대기창고 List만들고
            if(scode == item.ocode){
                holder.mListStoreHouse.add(item);//대기창고list
            }
            if (holder.mStoreHouse ==null){//선택된 창고
                if(scode == item.ocode){
                    holder.mStoreHouse =item;
                }
            }
        }
        // The name array is rebuilt at the list's new size and in the same order as
        // mListStoreHouse, so a dialog index maps straight back to the storehouse.
        holder.mListStoreHouseName =new String[holder.mListStoreHouse.size()];
        for (int i = 0; i< holder.mListStoreHouse.size(); i++) {
            // The prefix lookup in getView relies on this "[scode] name" format, for example
            // scode 5 and name "A" give "[5] A".
            holder.mListStoreHouseName[i] = "["+ holder.mListStoreHouse.get(i).scode+"] " + holder.mListStoreHouse.get(i).name;
        }
    }

    /**
     * Keeps racks of the given storehouse plus every rack whose rcode is 0, in getRack order. For
     * "3", racks {scode 3, rcode 7} and {scode 9, rcode 0} are both kept, and a rack with scode 3
     * and rcode 0 is added once.
     */
    private void UpdateRackList(String scode,ViewHolder holder,int position) {

        holder.mListRack.clear();
        holder.mRack =null; // 창고 변경 시 랙 클리어
        for (Rack item : myapp.getRack()) {

            // The comparison is textual, so the argument must be the plain decimal form of the
            // code, for example "3" and not "03".
            if(scode.equals(Integer.toString(item.scode))) {
                holder.mListRack.add(item);//랙리스트에 랙정보 넣기
            }else if(item.rcode == 0){
                holder.mListRack.add(item);//랙리스트에 랙정보 넣기
            }

            if (holder.mRack ==null){//선택된 랙
                if(scode.equals(Integer.toString(item.scode))){
                    holder.mRack =item;
                }
            }
        }
        // If no rack's scode equals the argument, the first rack of the list (a shared one) is
        // taken; with no rack at all mRack stays null and the text is cleared.
        if (holder.mRack ==null && !holder.mListRack.isEmpty()) holder.mRack =holder.mListRack.get(0);
        // Writing the rack text here means any caller that shows its own rack name must do so
        // after this call.
        holder.EditTextPickingRack.setText(holder.mRack !=null ? holder.mRack.name : "");
        // Names follow mListRack order, so a dialog index also indexes mListRack.
        holder.mListRackName =new String[holder.mListRack.size()];
        for (int i = 0; i< holder.mListRack.size(); i++) {
            holder.mListRackName[i] = holder.mListRack.get(i).name;
        }
    }

    /**
     * The non-static holder is stored as the view's tag and holds both the row's views and its
     * rack and waiting-storehouse choices; these belong to whichever item was last bound to the
     * view.
     */
    public class ViewHolder {
        TextView TextViewPname; //상품명
        TextView TextViewBarcode;//바코드
        TextView TextViewBoxQty;//박스수량
        TextView TextViewpceQty;//낱개수량
        TextView TextViewTotalQty;//총수량
        TextView TextViewTotalCheckQty;//검수수량
        EditText EditTextPickingStoreHouse;//출고창고
        EditText EditTextPickingRack;//출고랙
        EditText EditTextWaitOffice;//대기거래처
        EditText EditTextWaitStoreHouse;//대기창고
        /**
         * Shows the item's state_qty, and item.watcherQty is attached here on each bind.
         */
        EditText EditTextCheckLoadQty;
        /**
         * Overlay shown over processed rows; its tap and long-press handlers report or cancel the
         * check.
         */
        RelativeLayout RelativeLayoutCorver;//가리개
        TextView TextViewState;//표시 텍스트


        /**
         * Default or chosen issuing rack; the storehouse dialog copies its rcode into the item.
         */
        Rack mRack; //  [선택된] 출고창고의 랙
        ArrayList<Rack> mListRack = new ArrayList<Rack>();//출고랙 List
        String[] mListRackName;//출고랙명 (이름 List)

        /**
         * First waiting storehouse of the current office, set by UpdateWaitStoreHouse.
         */
        StoreHouse mStoreHouse;
        ArrayList<StoreHouse> mListStoreHouse = new ArrayList<StoreHouse>();//대기창고List
        String[] mListStoreHouseName;//대기창고명(창고명 List)

    }

    /**
     * Removes every item's watcher from the field, one call per list entry, so each bind costs
     * time in proportion to the list size.
     */
    private void clearWatcher(EditText editText){
        for(int i = 0, count = getCount(); i < count; i++){
            WMS_Sale_ord_d obj = mArrayList.get(i);
            editText.removeTextChangedListener(obj.watcherQty);
        }
    }

}
