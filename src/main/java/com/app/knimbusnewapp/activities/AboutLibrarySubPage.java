/*
 * Builds a menu screen from a JSON string passed in the launching intent under "subPages", whose
 * "values" array holds entries wrapped in "nameValuePairs". Each entry becomes a rounded button in
 * a vertical layout, and tapping one opens LaunchWebViewActivity with that entry's name, HTML blob
 * and link flag. onCreate must run init before getDataFromFragment, because the buttons are added
 * to the layout that init looks up.
 */
package com.app.knimbusnewapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.knimbusnewapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutLibrarySubPage extends AppCompatActivity {
    private LinearLayout l_layout;
    private String subPageArrayData, subPageName;
    private JSONObject jsonObjData;
    private TextView textViewTitle;
    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_library_sub_page);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        init();
        getDataFromFragment();

    }

    private void getDataFromFragment() {
        subPageName = getIntent().getStringExtra("staticPageName");
        subPageArrayData = getIntent().getStringExtra("subPages");
        try {
            // If the extra is absent or not in this shape, the outer catch ends the loop. A
            // failure here adds no buttons, while a failure on entry i keeps the buttons already
            // added for entries 0 to i-1.
            JSONArray arrayData = new JSONObject(subPageArrayData).getJSONArray("values");
            for (int i = 0; i < arrayData.length(); i++) {
                jsonObjData = arrayData.getJSONObject(i).getJSONObject("nameValuePairs");
                // each button keeps its own page data
                final JSONObject pageData = jsonObjData;
                String staticPageName = jsonObjData.getString("staticPageName");
                // A new params object is made on each pass, so the margin set below belongs to
                // this button alone.
                LinearLayout.LayoutParams attributLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                attributLayoutParams.gravity = Gravity.CENTER;
                l_layout.setLayoutParams(attributLayoutParams);
                l_layout.setGravity(Gravity.CENTER);
                Button btn1 = new Button(this);
                btn1.setText(staticPageName);
                btn1.setBackgroundResource(R.drawable.round_button);
                btn1.setTextColor(getResources().getColor(R.color.colorWhite));
                // These margin values are raw pixels, not density-independent units.
                attributLayoutParams.setMargins(0, 15, 0, 0);
                btn1.setLayoutParams(attributLayoutParams);
                l_layout.addView(btn1);

                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The keys are read only when the button is tapped, so an entry
                            // lacking "isLink" or "staticPageBlob" still gets a button. Tapping it
                            // then throws, the catch below swallows the error, and nothing opens.
                            boolean isLinkAvailable  = pageData.getBoolean("isLink");
                            String htmlString = pageData.getString("staticPageBlob");
                            Intent htmlLaunchIntent = new Intent(AboutLibrarySubPage.this, LaunchWebViewActivity.class);
                            htmlLaunchIntent.putExtra("staticPageName", pageData.getString("staticPageName"));
                            htmlLaunchIntent.putExtra("htmlString", htmlString);
                            htmlLaunchIntent.putExtra("isLinkAvailable", isLinkAvailable);
                            startActivity(htmlLaunchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has already read subPageName.
        textViewTitle.setText(subPageName);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void init() {
        // Vertical orientation stacks the buttons in the same order as the JSON entries.
        l_layout = (LinearLayout) findViewById(R.id.linear_layout);
        l_layout.setOrientation(LinearLayout.VERTICAL);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewBack = (ImageView) findViewById(R.id.back);
    }
}
