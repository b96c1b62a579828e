/*
 * Shows one product's instruction page, picked from a spinner of product names. Choosing an entry
 * sets the toolbar title and swaps the frame's content for that product's inflated instruction
 * layout. The first entry shown comes from an int extra holding a product config id, which is
 * mapped to a list position before the first selection.
 */
package com.belsavex.weifeng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.manager.GimbalProductManager;

public class InstructionBookActivity extends BaseActivity {

    @Bind(R.id.appToolBar_title_tv)
    TextView appToolBarTitleTv;
    @Bind(R.id.frameLayout)
    FrameLayout frameLayout;
    @Bind(R.id.product_list_sp)
    Spinner productListSp;
    /**
     * Holds the raw config id from the intent (-1 when the extra is absent) until init overwrites
     * it with a spinner position.
     */
    private int defPositon;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_instruction_book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defPositon=getIntent().getIntExtra("selected_product_config",-1);
        init();
    }


    private void init() {

        // productNames and productInstructions are indexed by the same position, so the two arrays
        // have to stay in the same order and length.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, GimbalProductManager.productNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productListSp.setAdapter(adapter);
        productListSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                appToolBarTitleTv.setText(GimbalProductManager.productNames[position]);
                // Cleared first so each selection shows exactly one instruction layout instead of
                // stacking them.
                frameLayout.removeAllViews();

                frameLayout.addView(View.inflate(InstructionBookActivity.this,GimbalProductManager.productInstructions[position], null));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // map the product config id to its position in the list
        switch (defPositon){
            case 300:
                defPositon=0;
                break;
            // For example, extra 310 becomes position 1, so the spinner opens on productNames[1]
            // and inflates productInstructions[1].
            case 310:
                defPositon=1;
                break;
            case 710:
                defPositon=2;
                break;
            default:
                defPositon=0;
                break;
        }
        // Ids other than 300, 310 and 710, including the -1 default, open on the first product.
        productListSp.setSelection(defPositon);
    }
}
