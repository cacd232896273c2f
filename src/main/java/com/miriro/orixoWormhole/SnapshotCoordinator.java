package com.miriro.orixoWormhole;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the snapshots being closed, by name, and hands the close to the SnapshotsClient. A
 * snapshot can be closed once: a second close while the first is pending fails without reaching
 * the client.
 */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private final Set<String> closing = new HashSet<>();

    private SnapshotCoordinator() {
    }

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        String fileName = snapshot.getMetadata().getUniqueName();
        synchronized (closing) {
            if (!closing.add(fileName)) {
                return Tasks.forException(new IllegalStateException(fileName + " is already closing."));
            }
        }

        return snapshotsClient.discardAndClose(snapshot).addOnCompleteListener(task -> {
            synchronized (closing) {
                closing.remove(fileName);
            }
        });
    }
}
