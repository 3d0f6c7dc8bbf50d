// Stand-in for Play Games (play-services-games is not served): the current player, while the
// account stays signed in.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context context;
    private final String accountId;

    PlayersClient(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    public Task<Player> getCurrentPlayer() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !accountId.equals(account.getEmail())) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        // The player carries no details here, unlike the Play Games player with its name and ID.
        return Tasks.forResult(new Player() { });
    }
}
