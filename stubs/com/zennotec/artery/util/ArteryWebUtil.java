// Stand-in for the artery form framework's web helpers.
package com.zennotec.artery.util;

import java.io.File;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public final class ArteryWebUtil {

    private ArteryWebUtil() {
    }

    /** The web application's root folder ending with a separator; the working folder outside a web context. */
    public static String getWebPath() {
        ApplicationContext context = ArterySpringUtil.getApplicationContext();
        String path = context instanceof WebApplicationContext
                ? ((WebApplicationContext) context).getServletContext().getRealPath("/")
                : new File("").getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
