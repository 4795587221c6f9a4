/*
 * Runs the login screen. On creation it binds the views, builds a Retrofit LoginApi client and
 * fills in the email from any stored session user. Pressing the button locks the form and sends
 * the email and password asynchronously. An HTTP not-found reply shows an invalid-credentials
 * toast. Other replies go to RetrofitResponseHandler's successful or unsuccessful paths, and the
 * success callback stores the session and opens QueueScreen.
 */
package com.dorvetor.inhouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvetor.inhouse.Networking.Interfaces.LoginApi;
import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Networking.RetrofitResponseHandler;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.SessionUtils;
import com.dorvetor.inhouse.models.response.LoginResponseModel;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Login extends AppCompatActivity {

    Button btnLogin;
    EditText txtEmail;
    EditText txtPassword;
    ProgressBar pb;

    Retrofit retrofit;
    LoginApi loginApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init(){
        btnLogin = findViewById(R.id.btnLoginLogin);
        txtEmail = findViewById(R.id.txtEmailLogin);
        txtPassword = findViewById(R.id.txtPasswordLogin);
        pb = findViewById(R.id.pbLogin);

        retrofit = NetworkUtils.getNetworkInstance(NetworkUtils.API_BASE_URL);
        loginApi = retrofit.create(LoginApi.class);

        // The email is filled in only when a saved user exists, so a first login starts with an
        // empty field.
        if(SessionUtils.getUser(this)!=null){
            txtEmail.setText(SessionUtils.getUser(this).getEmailKontak());
        }

        btnLogin.setOnClickListener(view ->{
            ValidateLogin();
        });
    }

    /**
     * Passing true shows the progress bar and makes the fields and button non-clickable, so taps
     * during a pending request do not send another call. Passing false reverses both.
     */
    private void loading(boolean state){
        int pbVisible = state ? View.VISIBLE : View.GONE;
        boolean clickable = !state;

        pb.setVisibility(pbVisible);
        txtEmail.setClickable(clickable);
        txtPassword.setClickable(clickable);
        btnLogin.setClickable(clickable);
    }

    private void ValidateLogin(){
        loading(true);
        String email = txtEmail.getText().toString();
        String pass = txtPassword.getText().toString();

        Call<LoginResponseModel> loginApiCall = loginApi.login(email,pass);
        loginApiCall.enqueue(new RetrofitResponseHandler<LoginResponseModel>(this){

            @Override
            public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
               // The form is unlocked before branching, so it is released on every HTTP outcome.
               Login.this.loading(false);
               if(response.isSuccessful()){
                   onResponseSuccessful(response);
               } else if(response.code()==NetworkUtils.HTTP_NOT_FOUND){
                       Toast.makeText(Login.this,getResources().getString(R.string.invalid_credentials),Toast.LENGTH_SHORT).show();
               } else{
                   onResponseUnsuccessful(response);
               }
            }

            @Override
            public void onCallSuccess(LoginResponseModel response) {
                // The point id goes into a shared static field before the session is saved and the
                // queue screen starts.
                CONSTANTS.IDPOINT = response.getUser().getIdPoint();
                SessionUtils.setSession(Login.this,response.getToken(),response.getUser());
                Intent intent = new Intent(Login.this,QueueScreen.class);
                startActivity(intent);
            }

            @Override
            public void onFailed(Throwable error) {
                // A transport failure only unlocks the form, and no message is shown here.
                Login.this.loading(false);
            }
        });

    }


}
