package icons;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The program's icon: a blank placeholder image.
 */
public final class Icons {
	/**
	 * A new ARGB image starts with every pixel zero, which is fully transparent.
	 */
	public static final Image appIcon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
}
