package com.alremex.bfi.sea.d.marker;

public class Marker {
}
