// Stand-in for Play Games (play-services-games is not served): the signed-in player.
package com.google.android.gms.games;

public interface Player {
}
