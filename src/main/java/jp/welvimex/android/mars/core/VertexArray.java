/*
 * TextureRenderer sets a cursor with moveTo, writes each vertex's position and texture
 * coordinates, then calls update.
 */
package jp.welvimex.android.mars.core;

interface VertexArray {
    int getLength();
    void moveTo(int index);
    void setPosition(float x, float y, float z);
    void setColor(int color);
    void setTexCoords(float u, float v);
    void bind();
    void update();
    void destroy();
}
