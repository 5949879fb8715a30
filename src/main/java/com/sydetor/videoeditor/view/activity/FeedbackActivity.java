/*
 * Collects a name, email and message and, when none is blank, sends them through a Retrofit
 * FormResponseService call. Its callbacks run on the main thread via
 * MainApplication.runOnMainThread. Both success and failure finish the activity and show a toast.
 */
package com.sydetor.videoeditor.view.activity;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydetor.videoeditor.MainApplication;
import com.sydetor.videoeditor.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import unnamed.FormResponseService;

public class FeedbackActivity extends AppCompatActivity {

    private EditText emailInput;
    private EditText messageInput;
    private EditText nameInput;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((CollapsingToolbarLayout) findViewById(R.id.collapsingLayout)).setTitle(getString(R.string.text_send_feedback));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        this.nameInput = findViewById(R.id.nameInput);
        this.emailInput = findViewById(R.id.emailInput);
        this.messageInput = findViewById(R.id.messageInput);

        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FeedbackActivity.this.validateAndSubmit();
            }
        });
    }

    /**
     * Trimmed lengths are checked, so whitespace-only input counts as empty. When any field is
     * blank, all three get error messages and nothing is sent.
     */
    private void validateAndSubmit() {
        if (this.nameInput.getText().toString().trim().length() == 0
                || this.emailInput.getText().toString().trim().length() == 0
                || this.messageInput.getText().toString().trim().length() == 0) {
            this.nameInput.setError(getString(R.string.required_field_in_form));
            this.emailInput.setError(getString(R.string.password_required_in_form));
            this.messageInput.setError(getString(R.string.text_error_fill_form));
            Toast.makeText(this, getString(R.string.text_all_fields_must_be_filed), Toast.LENGTH_LONG).show();
            return;
        }
        submitFeedback();
    }

    private void submitFeedback() {
        // The base URL comes from the feedback.url system property, falling back to the default.
        // Arguments go in the order name, message, email, which must match submitForm's
        // parameters. The call runs asynchronously, and the callback executor posts results to the
        // main Handler so the toasts and setText calls run on the UI thread.
        new Retrofit.Builder().baseUrl(System.getProperty("feedback.url", "https://docs.google.com/forms/d/e/")).callbackExecutor(MainApplication::runOnMainThread).build().create(FormResponseService.class).submitForm(this.nameInput.getText().toString(), this.messageInput.getText().toString(), this.emailInput.getText().toString()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // finish only schedules teardown, so the toast and field resets after it still
                // run.
                FeedbackActivity.this.finish();
                Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.text_success_feedback), Toast.LENGTH_LONG).show();
                FeedbackActivity.this.nameInput.setText("");
                FeedbackActivity.this.emailInput.setText("");
                FeedbackActivity.this.messageInput.setText("");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                FeedbackActivity.this.finish();
                Toast.makeText(FeedbackActivity.this, "There was an error!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
