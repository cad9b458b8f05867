package app.collections.snippets;

/**
 * An optional texture of the PBR shader with everything both stages declare for it, all behind
 * its flag ("falloffTextureFlag" for FALLOFF): the sampler, its UV transform (offset xy, scale
 * zw), the varying UV, the vertex statement that sets it from the first UV set, and the getter
 * the fragment stage calls. Without the flag the getter returns opaque white.
 */
public enum ShaderTexture {
    /** The falloff tint, which replaces the base colour at grazing angles (a sheen on fabrics). */
    FALLOFF("falloff");

    /** The sampler uniform; its flag switches the texture on. */
    public final Variable texture;
    /** The UV transform uniform. */
    public final Variable transform;
    /** The varying that carries the texture's UV from the vertex to the fragment stage. */
    public final Variable transformVar;
    /** The fragment function that returns the texture's colour. */
    public final ShaderGetter getter;

    ShaderTexture(String id) {
        String flag = id + "TextureFlag";
        String capitalized = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        texture = new Variable(flag, "uniform sampler2D", "u_" + id + "Texture");
        transform = new Variable(flag, "uniform vec4", "u_" + id + "UVTransform");
        transformVar = new Variable(flag, "varying vec2", "v_" + id + "UV");
        getter = new ShaderGetter("get" + capitalized,
                "vec4 get" + capitalized + "() {\n"
                + "#ifdef " + flag + "\n"
                + "    return texture2D(" + texture.name + ", " + transformVar.name + ");\n"
                + "#else\n"
                + "    return vec4(1.0);\n"
                + "#endif\n"
                + "}\n");
    }

    /** Returns the vertex statement that sets the varying UV from a_texCoord0 and the transform. */
    public String getTransformSetter() {
        return "#ifdef " + texture.flag + "\n"
                + "    " + transformVar.name + " = " + transform.name + ".xy + a_texCoord0 * " + transform.name + ".zw;\n"
                + "#endif\n";
    }

    /** A uniform or varying declared only when its flag is defined. */
    public static class Variable {
        /** The #define flag that switches the variable on. */
        public final String flag;
        /** The GLSL name. */
        public final String name;
        /** The GLSL declaration, inside #ifdef flag. */
        public final String declaration;

        Variable(String flag, String qualifiedType, String name) {
            this.flag = flag;
            this.name = name;
            this.declaration = "#ifdef " + flag + "\n    " + qualifiedType + " " + name + ";\n#endif\n";
        }
    }
}
