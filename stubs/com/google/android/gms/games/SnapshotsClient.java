// Stand-in for com.google.android.gms.games.SnapshotsClient (Google Play Games saved games): an
// in-memory store by name, shared by every client while the process lives. A commit from a
// snapshot opened before the latest commit leaves a conflict, which the next opens report (this
// stand-in resolves none by policy) until a snapshot opened since is committed.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
	/** Stand-in state: committed bytes, their version, and a pending conflicting copy, by name. */
	public static final Map<String, byte[]> stored = new HashMap<>(), conflicts = new HashMap<>();
	public static final Map<String, Integer> versions = new HashMap<>();
	/** Stand-in setting: every open fails, as when the saved-games service cannot be reached. */
	public static boolean failOpens;

	SnapshotsClient() {
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
		if (failOpens) {
			return Tasks.forException(new IllegalStateException("7: Network error"));
		}
		if (!stored.containsKey(fileName)) {
			if (!createIfNotFound) {
				return Tasks.forException(new IllegalStateException("26570: Snapshot not found"));
			}
			stored.put(fileName, new byte[0]);
			versions.put(fileName, 0);
		}
		int version = versions.get(fileName);
		byte[] conflicting = conflicts.get(fileName);
		if (conflicting != null) {
			return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(new Snapshot(fileName, version, conflicting))));
		}
		return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, version, stored.get(fileName)), null));
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		if (snapshot.isClosed()) {
			return Tasks.forException(new IllegalStateException("Snapshot already closed"));
		}
		String name = snapshot.getMetadata().getUniqueName();
		try {
			byte[] bytes = snapshot.close();
			if (snapshot.version() < versions.get(name)) {
				conflicts.put(name, bytes);
			} else {
				stored.put(name, bytes);
				versions.put(name, snapshot.version() + 1);
				conflicts.remove(name);
			}
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(snapshot.getMetadata());
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		if (snapshot.isClosed()) {
			return Tasks.forException(new IllegalStateException("Snapshot already closed"));
		}
		try {
			snapshot.close();
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		return Tasks.forResult(null);
	}

	public static class DataOrConflict<T> {
		private final T data;
		private final SnapshotConflict conflict;

		DataOrConflict(T data, SnapshotConflict conflict) {
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict() {
			return conflict != null;
		}

		public T getData() {
			return data;
		}

		public SnapshotConflict getConflict() {
			return conflict;
		}
	}

	public static class SnapshotConflict {
		private final Snapshot conflictingSnapshot;

		SnapshotConflict(Snapshot conflictingSnapshot) {
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}
	}
}
