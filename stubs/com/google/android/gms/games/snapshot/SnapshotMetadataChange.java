// Stand-in for com.google.android.gms.games.snapshot.SnapshotMetadataChange (Google Play Games
// services): only the description, which nothing here shows.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
	private final String description;

	private SnapshotMetadataChange(String description) {
		this.description = description;
	}

	public static final class Builder {
		private String description;

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description);
		}
	}
}
