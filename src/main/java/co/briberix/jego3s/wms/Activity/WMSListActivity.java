/*
 * Menu screen whose five buttons each open a warehouse screen through one shared click listener.
 * Button0 opens WMSAutoOrdBuyActivity. Buttons 1 and 2 open CheckBuyOrdListActivity with the
 * "type" extra set to "check" or "load". Buttons 3 and 4 open CheckSaleOrdListActivity with
 * "picking" or "packing".
 */
package co.briberix.jego3s.wms.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class WMSListActivity extends Jego3SAppCompatActivity {

    private Toolbar mToolbar;
    private Button Button0,Button1,Button2,Button3,Button4;


    /**
     * The layout must be set before InitView looks up its views, and InitView must run before
     * UpdateUI, which uses mToolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wmslistactivitylayout);
        InitView();
        UpdateUI();
    }


    /**
     * Every button gets the same mOnClick instance, so the switch on the clicked view's id is what
     * tells them apart.
     */
    private void InitView() {
        Button0 = (Button) findViewById(R.id.Button0);
        Button1 = (Button) findViewById(R.id.Button1);
        Button2 = (Button) findViewById(R.id.Button2);
        Button3 = (Button) findViewById(R.id.Button3);
        Button4 = (Button) findViewById(R.id.Button4);
        mToolbar= (Toolbar)findViewById(R.id.toolbar);
        Button0.setOnClickListener(mOnClick);
        Button1.setOnClickListener(mOnClick);
        Button2.setOnClickListener(mOnClick);
        Button3.setOnClickListener(mOnClick);
        Button4.setOnClickListener(mOnClick);
    }

    private void UpdateUI() {
        mToolbar.setTitle("- wms");
    }

    /**
     * The two list screens are each reached by two buttons, and the "type" extra is the only thing
     * that differs between them.
     */
    View.OnClickListener mOnClick =new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = null;
            switch(v.getId()) {
                case R.id.Button0:
                    intent = new Intent(WMSListActivity.this, WMSAutoOrdBuyActivity.class);
                    break;
                case R.id.Button1:
                    intent = new Intent(WMSListActivity.this, CheckBuyOrdListActivity.class);
                    intent.putExtra("type", "check");
                    break;
                case R.id.Button2:
                    intent = new Intent(WMSListActivity.this, CheckBuyOrdListActivity.class);
                    intent.putExtra("type", "load");
                    break;
                case R.id.Button3:
                    intent = new Intent(WMSListActivity.this, CheckSaleOrdListActivity.class);
                    intent.putExtra("type", "picking");
                    break;
                case R.id.Button4:
                    intent = new Intent(WMSListActivity.this, CheckSaleOrdListActivity.class);
                    intent.putExtra("type", "packing");
                    break;
            }

            startActivity(intent);
        }
    };
}
