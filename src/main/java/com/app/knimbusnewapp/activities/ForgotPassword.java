package com.app.knimbusnewapp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.controllers.KnimbusAsyncLoader;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user gives the e-mail or mobile number he logs in with; on success Login is opened with the
 * server's message as "successMsg", and an error shows the server's message here.
 */
public class ForgotPassword extends AppCompatActivity {

    private EditText emailText;
    private TextView errorText;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        emailText = (EditText) findViewById(R.id.email);
        errorText = (TextView) findViewById(R.id.error);
        submit = (Button) findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailText.getText().toString().trim();
                if (email.isEmpty()) {
                    errorText.setText(R.string.email_invalid);
                } else {
                    errorText.setText("");
                    forgotPassword(email);
                }
            }
        });
    }

    private void forgotPassword(String email) {
        KnimbusAsyncLoader loader = new KnimbusAsyncLoader(ForgotPassword.this, new KnimbusAsyncLoader.KnimbusAsyncListener() {

            @Override
            public void onPostExecute(JSONObject results) throws Exception {
                Intent intent = new Intent(ForgotPassword.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("successMsg", results.getJSONObject("response").getString("responseMessage"));
                startActivity(intent);
                finish();
            }

            @Override
            public void onOtherWebserviceExecute(Boolean isExecute, JSONObject results) throws Exception {

            }

            @Override
            public void onErrorExecute(JSONObject results) throws Exception {
                errorText.setText(results.getString("responseMessage"));
            }
        }, true);

        HashMap<String, Object> postParameters = new HashMap<String, Object>();
        postParameters.put("email", email);
        loader.execute("/forgotPassword", new Gson().toJson(postParameters));
    }
}
