package de.syreren.custom

import android.text.style.BulletSpan

/**
 * Bullet and leading margin of an HTML list item (mos_li), set by TextConverter.
 */
class ExtendedBulletSpan : BulletSpan()
