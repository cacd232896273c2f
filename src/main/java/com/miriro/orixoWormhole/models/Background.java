/*
 * Draws the animated backdrop: a full-size gradient image that can cross-fade to another color
 * scheme, plus small square and wormhole particles that keep appearing, drifting and vanishing.
 * Gradient textures are built lazily per scheme index and cached. A repeating action on the group
 * takes a particle from a pool every 0.4 s and starts its animation. When that animation ends, the
 * particle returns itself to the pool but stays a child of the group, ready for reuse.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixoWormhole.components.BackgroundColorScheme;
import com.miriro.orixoWormhole.utils.Assets;

import java.util.Random;

public class Background extends Group {
    public BackgroundColorScheme[] backgroundColorSchemes = new BackgroundColorScheme[]{new BackgroundColorScheme(new Color(0x58095EFF), new Color(0x2852FF)),
            new BackgroundColorScheme(new Color(0xBDA740FF), new Color(0x252DFF)),
            new BackgroundColorScheme(new Color(0x040F38FF), new Color(0x763A94FF)),
            new BackgroundColorScheme(new Color(0x1FC7ADFF), new Color(0x5A0965FF)),
            new BackgroundColorScheme(new Color(0x1D42FF), new Color(0x7D74FF)),
            new BackgroundColorScheme(new Color(0x580094FF), new Color(0x7787FF)),
            new BackgroundColorScheme(new Color(0x7280FF), new Color(0x102CFF)),
            new BackgroundColorScheme(new Color(0xC74755FF), new Color(0x0F41FF)),
    };
    /**
     * One cached gradient texture per scheme, filled in by getTexture the first time that index is
     * used.
     */
    private final Texture[] textures = new Texture[backgroundColorSchemes.length];
    private int currentColorSchemeIndex;
    private Image backgroundColorCurrent;
    private Image backgroundColorHidden;
    private Pool<Particle> particlesPool;
    /**
     * Holds the three particle images by key in insertion order, so the first entry is the
     * empty-square image.
     */
    private ArrayMap<ParticleImageKey, TextureRegionDrawable> particleTextureRegionDrawable;
    private Random rand = new Random();

    private float particleSpawnDelay = 0.4f;

    public Background(TextureAtlas atlas, int currentColorSchemeIndex) {
        setTouchable(Touchable.disabled);
        setTransform(false);

        this.currentColorSchemeIndex = currentColorSchemeIndex;

        // Only the inner part of the gradient texture is sampled
        backgroundColorCurrent = new Image(new TextureRegionDrawable(new TextureRegion(getTexture(currentColorSchemeIndex), .13f, .13f, .87f, .87f)), Scaling.stretch);
        backgroundColorHidden = new Image();
        // The spare image starts at alpha 0, so it stays invisible until the first setColorScheme
        // fades it in.
        backgroundColorHidden.addAction(Actions.fadeOut(0f));

        addActor(backgroundColorCurrent);
        addActor(backgroundColorHidden);

        // Filled by an instance initializer on an anonymous ArrayMap subclass, mapping the three
        // atlas particle regions to drawables.
        particleTextureRegionDrawable = new ArrayMap<ParticleImageKey, TextureRegionDrawable>() {{
            TextureAtlas.AtlasRegion atlasRegion = atlas.findRegion(Assets.RegionName.BACKGROUND_PARTICLE_1.value);
            TextureRegion textureRegion = new TextureRegion(atlasRegion);
            put(ParticleImageKey.EMPTY_SQUARE, new TextureRegionDrawable(textureRegion));
            atlasRegion = atlas.findRegion(Assets.RegionName.BACKGROUND_PARTICLE_2.value);
            textureRegion = new TextureRegion(atlasRegion);
            put(ParticleImageKey.FILLED_SQUARE, new TextureRegionDrawable(textureRegion));
            atlasRegion = atlas.findRegion(Assets.RegionName.BACKGROUND_PARTICLE_3.value);
            textureRegion = new TextureRegion(atlasRegion);
            put(ParticleImageKey.WORMHOLE, new TextureRegionDrawable(textureRegion));
        }};

        initializeParticles();
    }

    /**
     * Cross-fades to another scheme. The visible image goes to the back, and the spare one gets
     * the new gradient and fades in above it over 0.8 s. Once that fade ends, the old image drops
     * to alpha 0. Swapping the references afterwards keeps backgroundColorCurrent pointing at the
     * image now on show. Both images stay the first two children, so particles keep drawing on
     * top.
     */
    public void setColorScheme(int currentColorSchemeIndex) {
        this.currentColorSchemeIndex = currentColorSchemeIndex;
        backgroundColorCurrent.toBack();
        backgroundColorHidden.setDrawable(new TextureRegionDrawable(new TextureRegion(getTexture(currentColorSchemeIndex), .13f, .13f, .87f, .87f)));
        backgroundColorHidden.addAction(Actions.fadeIn(0.8f));
        backgroundColorCurrent.addAction(Actions.delay(0.8f, Actions.fadeOut(0f)));
        Image temp = backgroundColorCurrent;
        backgroundColorCurrent = backgroundColorHidden;
        backgroundColorHidden = temp;
    }

    /**
     * Builds a 2x2 pixmap with the top color in row 0 and the bottom color in row 1. Linear
     * filtering blends the two rows, so stretching the texture gives a vertical gradient. The
     * pixmap is freed once uploaded. The index must lie within backgroundColorSchemes, or the
     * array access throws.
     */
    private Texture getTexture(int colorSchemeIndex) {
        if (textures[colorSchemeIndex] == null) {
            Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
            pixmap.setColor(backgroundColorSchemes[colorSchemeIndex].getTopColor());
            pixmap.fillRectangle(0, 0, 2, 1);
            pixmap.setColor(backgroundColorSchemes[colorSchemeIndex].getBottomColor());
            pixmap.fillRectangle(0, 1, 2, 1);
            Texture texture = new Texture(pixmap);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            pixmap.dispose();
            textures[colorSchemeIndex] = texture;
        }
        return textures[colorSchemeIndex];
    }

    private void initializeParticles() {
        // A new particle is added to this group when it is created, and nothing here removes it; a
        // freed one waits at alpha 0 and scale 0 until it is obtained again. A move lasts at most
        // 6 s and a particle spawns every 0.4 s, so roughly 15 are alive at once, which bounds how
        // far the pool grows.
        particlesPool = new Pool<Particle>() {
            protected Particle newObject() {
                Particle particle = new Particle(particleTextureRegionDrawable.firstValue(), Scaling.none);
                Background.this.addActor(particle);
                return particle;
            }
        };

        // A repeat count of -1 runs forever: start one particle, wait 0.4 s, and repeat.
        addAction(Actions.repeat(-1, Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                particlesPool.obtain().actRandomAction();
            }
        }), Actions.delay(particleSpawnDelay))));
    }

    enum ParticleImageKey {
        EMPTY_SQUARE, FILLED_SQUARE, WORMHOLE
    }

    class Particle extends Image {
        /**
         * Relative spawn weight of each sector of the area inside spawnAreaBuffer: 16 rows by 10
         * columns, with row 0 at the bottom since stage y grows upward. The zeros keep particles
         * out of the middle, and the 2s and 4s thin the band around it.
         */
        private int[][] spawnSectorsGridProbabilityDensity = {
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},
                {9, 9, 9, 4, 0, 0, 4, 9, 9, 9},
                {9, 2, 4, 0, 0, 0, 0, 4, 2, 9},
                {9, 4, 0, 0, 0, 0, 0, 0, 4, 9},
                {9, 4, 0, 0, 0, 0, 0, 0, 4, 9},
                {9, 2, 4, 0, 0, 0, 0, 4, 2, 9},
                {9, 9, 9, 4, 0, 0, 4, 9, 9, 9},
                {9, 9, 9, 9, 4, 4, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
                {9, 9, 9, 9, 9, 9, 9, 9, 9, 9}};

        private int spawnSectorXCount = spawnSectorsGridProbabilityDensity[0].length;
        private int spawnSectorYCount = spawnSectorsGridProbabilityDensity.length;
        /**
         * Sum of all weights, computed by the constructor; for this table it is 1116.
         */
        private int total = 0;

        /**
         * Margin kept clear on every side of the parent when spawn sectors are laid out.
         */
        private float spawnAreaBuffer = 100f;

        public Particle(Drawable drawable, Scaling scaling) {
            super(drawable, scaling);

            setOrigin(Align.center);
            setTouchable(Touchable.disabled);

            // A new particle stays invisible until actRandomAction animates its alpha.
            getColor().a = 0f;

            for (int y = 0; y < spawnSectorYCount; y++) {
                for (int x = 0; x < spawnSectorXCount; x++) {
                    total += spawnSectorsGridProbabilityDensity[y][x];
                }
            }
        }

        /**
         * Restarts this particle with parameters all scaled by one random factor in [0.5, 1).
         * Example: a factor of 0.5 gives a 3 s move of 35 units at a random angle, with peak alpha
         * 0.5 and peak scale 0.45. The particle fades in over 0.9 s, holds for 1.2 s and fades out
         * over 0.9 s, while growing for 1.5 s and then shrinking for 1.5 s.
         */
        public void actRandomAction() {
            float randomScaleFactor = getRandom(0.5f, 1f);
            float moveDuration = 6f * randomScaleFactor;
            float targetAlpha = 1f * randomScaleFactor;
            float targetScale = 0.9f * randomScaleFactor;
            float angle = getRandom(0f, 360f);
            float travelDistance = 70f * randomScaleFactor;
            float blinkDuration = 0.3f * moveDuration;
            float scaleDuration = moveDuration / 2f;

            float dx = travelDistance * MathUtils.cosDeg(angle);
            float dy = travelDistance * MathUtils.sinDeg(angle);

            // Start from scale 0
            setScale(0f);

            // Set random position using grid based probability map
            setRandomPosition();

            // Set random initial rotation
            setRotation(angle);

            // Set other random properties
            ParticleImageKey particleImageKey = getRandomImageKey();
            // Only the wormhole image spins, turning a full circle clockwise during the move;
            // squares only drift.
            setDrawable(particleTextureRegionDrawable.get(particleImageKey));

            // Start animations
            addAction(Actions.parallel(
                    Actions.moveBy(dx, dy, moveDuration),
                    Actions.rotateBy(particleImageKey.equals(ParticleImageKey.WORMHOLE) ? -360f : 0f, moveDuration),
                    Actions.sequence(
                            Actions.alpha(targetAlpha, blinkDuration),
                            Actions.delay(moveDuration - blinkDuration * 2),
                            Actions.fadeOut(blinkDuration)),
                    Actions.sequence(
                            Actions.scaleTo(targetScale, targetScale, scaleDuration, Interpolation.pow2Out),
                            Actions.scaleTo(0f, 0f, scaleDuration, Interpolation.pow2In))));

            // Actions.after waits for every action already on the particle, so the particle
            // returns to the pool only after the parallel animation has ended.
            addAction(Actions.after(Actions.run(new Runnable() {
                @Override
                public void run() {
                    particlesPool.free(Particle.this);
                }
            })));
        }

        /**
         * Draws a number from 1 to total and subtracts each sector's weight in row order until the
         * result reaches 0 or less. A sector is therefore picked with probability weight / total,
         * and zero-weight sectors never are. The particle goes to that sector's center. Example:
         * in a parent 1000 wide each column is (1000 - 200) / 10 = 80 wide, and a draw of 5 ends
         * in sector (0, 0), giving x = 100 + 40 = 140.
         */
        private void setRandomPosition() {
            // Get random sector based on probability density map
            int randomPosition = rand.nextInt(total) + 1;

            float x = spawnAreaBuffer;
            float y = spawnAreaBuffer;
            float offsetX = (getParent().getWidth() - 2f * spawnAreaBuffer) / spawnSectorXCount;
            float offsetY = (getParent().getHeight() - 2f * spawnAreaBuffer) / spawnSectorYCount;

            // Set x and y based on the random sector selected
            for (int sectorY = 0; sectorY < spawnSectorYCount; sectorY++) {
                for (int sectorX = 0; sectorX < spawnSectorXCount; sectorX++) {
                    randomPosition -= spawnSectorsGridProbabilityDensity[sectorY][sectorX];
                    if (randomPosition <= 0) {
                        setPosition(x + offsetX * sectorX + offsetX / 2f, y + offsetY * sectorY + offsetY / 2f);
                        return;
                    }
                }
            }

            // This should never run unless grid probability map is wrong
            System.out.println("IF THIS GETS PRINTED, THERE IS A PROBLEM");
            setPosition(spawnAreaBuffer + rand.nextFloat() * (getParent().getWidth() - spawnAreaBuffer * 2), spawnAreaBuffer + rand.nextFloat() * (getParent().getHeight() - spawnAreaBuffer * 2));
        }

        /**
         * Draws 0 to 9: 0-3 give an empty square and 4-7 a filled square, 40% each, and 8-9 give a
         * wormhole, 20%.
         */
        private ParticleImageKey getRandomImageKey() {
            int value = rand.nextInt(10);

            if (value <= 3) {
                return ParticleImageKey.EMPTY_SQUARE;
            } else if (value <= 7) {
                return ParticleImageKey.FILLED_SQUARE;
            } else
                return ParticleImageKey.WORMHOLE;
        }
    }

    /**
     * Uniform float in [min, max), since nextFloat returns a value in [0, 1).
     */
    private float getRandom(float min, float max) {
        return min + rand.nextFloat() * (max - min);
    }

    /**
     * Keeps both gradient images the same size as the group; particle spawn positions also read
     * this size each time a particle starts.
     */
    public void setSize(float width, float height) {
        super.setSize(width, height);
        backgroundColorCurrent.setSize(width, height);
        backgroundColorHidden.setSize(width, height);
    }

    public int getCurrentColorSchemeIndex() {
        return currentColorSchemeIndex;
    }
}
