// Stand-in for Google sign-in (served only through the Play services app). The account that the
// sign-in screen answers with (the extra "googleSignInAccount") is kept in the app's storage.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String KEY_ACCOUNT = "lastSignedInAccount";
    private static Context appContext;

    private GoogleSignIn() {
    }

    /**
     * The options argument is ignored here, whereas the real library uses the options to decide
     * what the sign-in requests.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        appContext = context.getApplicationContext();
        String kept = storage().getString(KEY_ACCOUNT, null);
        if (kept == null) {
            return null;
        }
        byte[] bytes = Base64.decode(kept, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return account;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any intent without an account fails here with the CANCELED status. The real call takes
        // the failure status from the answer.
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        Parcel parcel = Parcel.obtain();
        account.writeToParcel(parcel, 0);
        storage().edit().putString(KEY_ACCOUNT, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        parcel.recycle();
        return Tasks.forResult(account);
    }

    static void forgetAccount() {
        storage().edit().remove(KEY_ACCOUNT).apply();
    }

    private static SharedPreferences storage() {
        return appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
