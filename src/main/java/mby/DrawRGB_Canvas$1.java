/*
 * Declares an empty package-private class that holds no fields, methods or state.
 */
package mby;


class DrawRGB_Canvas$1
{

}
