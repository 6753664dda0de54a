/*
 * Example program for the Play Games stand-ins (not part of the app): runs the API of the first
 * commit's com.google.android.gms.games.internal files through a stand-in GoogleApiClient, which
 * runs each call on the stand-in games client, and prints each result's status.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.h;
import com.google.android.gms.common.api.l;

import java.lang.reflect.Constructor;

public class GamesExample {

    private static final String INTERNAL = "com.google.android.gms.games.internal.";

    public static void main(String[] args) throws Exception {
        GoogleApiClient client = new GoogleApiClient.Builder(null).build();

        // Not connected: clear finds no games client and does nothing.
        new com.google.android.gms.games.internal.a.h().clear(client, 1);
        System.out.println("clear before connect: returned");

        client.connect();
        com.google.android.gms.games.internal.a.h notifications = new com.google.android.gms.games.internal.a.h();
        notifications.clear(client, 1);
        notifications.clearAll(client);
        System.out.println("clear, clearAll: returned");

        com.google.android.gms.games.internal.notifications.d games = new com.google.android.gms.games.internal.notifications.d();
        System.out.println("getCurrentGame: " + games.getCurrentGame(client));
        e.c loaded = games.loadGame(client).await();
        System.out.println("loadGame: " + loaded.getStatus() + ", games: " + loaded.getGames().getCount());
        loaded.release();

        com.google.android.gms.games.stats.c.a playerStats = new com.google.android.gms.games.internal.notifications.o().loadPlayerStats(client, true).await();
        System.out.println("loadPlayerStats: " + playerStats.getStatus() + ", stats: " + playerStats.getPlayerStats());
        playerStats.release();

        // The calls of notifications.b and n (package-private classes, made here by reflection).
        String[] calls = {"notifications.b$1", "notifications.n$1", "notifications.n$2", "notifications.n$3",
                "notifications.n$4", "notifications.n$5", "notifications.n$6", "notifications.n$7",
                "notifications.n$8", "notifications.n$9"};
        for (String name : calls) {
            Constructor<?> constructor = Class.forName(INTERNAL + name).getDeclaredConstructor();
            constructor.setAccessible(true);
            h<l> pending = client.zzc((c.a) constructor.newInstance());
            l result = pending.await();
            System.out.println(name + ": " + result.getStatus() + " (" + kind(result) + ")");
        }

        client.disconnect();
        try {
            games.getCurrentGame(client);
        } catch (IllegalStateException expected) {
            System.out.println("after disconnect: " + expected.getMessage());
        }
    }

    private static String kind(l result) {
        Class<?>[] types = result.getClass().getInterfaces();
        return types.length > 0 ? types[0].getName() : result.getClass().getName();
    }
}
