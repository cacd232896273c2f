// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadata (Google Play Games services).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final String uniqueName;

	SnapshotMetadata(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getUniqueName() {
		return uniqueName;
	}
}
