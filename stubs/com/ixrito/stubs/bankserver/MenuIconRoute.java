package com.ixrito.stubs.bankserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Route of the bank web services stand-in: GET of a menu icon named by the remote menu
 * (remoteIcon), or of a club offer's picture: a plain placeholder, a 48 px square disc of one
 * colour, as PNG.
 */
final class MenuIconRoute implements BankRoute {

    private static final int SIZE = 48;

    @Override
    public void answer(BankCall call) throws IOException {
        call.requireMethod("GET");
        if (!call.path().endsWith(".png")) {
            call.refuse(404, "PNG icons only");
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x00, 0x78, 0xC8));
        graphics.fillOval(0, 0, SIZE, SIZE);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.reply(200, "image/png", png.toByteArray());
    }
}
