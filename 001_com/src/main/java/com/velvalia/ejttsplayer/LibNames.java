package com.velvalia.ejttsplayer;

/**
 * Holds the three library file names that PlayerCore passes to TtsSession.startSession. The
 * setters accept any value, null included.
 */
final class LibNames {


	/**
	 * 中文合成库文件名。
	 */
	private String cnLibName;

	/**
	 * 英文合成库文件名。
	 */
	private String enLibName;

	/**
	 * dm合成库文件名。
	 */
	private String dmLibName;

	/** @return the cnLibName */
	public final String getCnLibName() {
		return cnLibName;
	}

	/** @param cnLibName
	 *            the cnLibName to set */
	public final void setCnLibName(String cnLibName) {
		this.cnLibName = cnLibName;
	}

	/** @return the enLibName */
	public final String getEnLibName() {
		return enLibName;
	}

	/** @param enLibName
	 *            the enLibName to set */
	public final void setEnLibName(String enLibName) {
		this.enLibName = enLibName;
	}

	/** @return the dmLibName */
	public final String getDmLibName() {
		return dmLibName;
	}

	/** @param dmLibName
	 *            the dmLibName to set */
	public final void setDmLibName(String dmLibName) {
		this.dmLibName = dmLibName;
	}

	@Override
	public final String toString() {
		// Unset names print as null, one name per line.
		StringBuffer buf = new StringBuffer();
		buf.append("cnLibName = ").append(cnLibName).append("\n");
		buf.append("enLibName = ").append(enLibName).append("\n");
		buf.append("dmLibName = ").append(dmLibName).append("\n");

		return buf.toString();
	}
}
