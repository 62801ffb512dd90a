// Stand-in for the SDK's per-eye texture: the native renderer makes none, so the id is 0.
package com.cyveto.mojing;

public class EyeTextureParameter {
	public int m_EyeTexID;
	public int m_Width;
	public int m_Height;
}
