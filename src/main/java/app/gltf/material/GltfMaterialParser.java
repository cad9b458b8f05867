/*
 * Converts a glTF JSON document and its binary data into a Model: it loads the materials, builds
 * one Mesh per primitive with interleaved float vertices and int indices, and builds a tree of
 * Nodes. The nested AttributeReader classes decode 2-, 3- and 4-component accessors through the
 * shared componentSize, readComponent and checkAccessorRange helpers. The parse method runs in a
 * fixed order: extensions, materials, buffers, meshes, then nodes. The mesh pass fills partsByMesh
 * and materialByPart, and the node pass reads them, so meshes must be handled before nodes. A
 * second pass over the nodes links children, and only nodes that no other node names as a child
 * are added to the model as roots.
 */
package app.gltf.material;

import app.collections.ObjectArray;
import app.gltf.extensions.GltfExtension;
import app.gltf.extensions.LightExtension;
import app.gltf.extensions.MaterialExtension;
import app.gltf.extensions.TextureExtension;
import app.gltf.layers.DataLayers;
import app.model.Mesh;
import app.model.Model;
import app.model.Node;
import app.model.ParserException;
import app.model.VertexAttribute;
import app.model.data.ModelData;
import app.model.material.Material;
import app.model.material.MaterialKeys;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;
import core.logging.Logger;
import math.matrix.Matrix42;
import math.vector.Vector;
import math.vector.vec2.Vector22;
import math.vector.vec3.Vector32;
import math.vector.vec4.Vector4;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class GltfMaterialParser extends AbstractParser<ModelData, JsonValue> {

   /**
    * Turns one accessor into one vector per element, reading little-endian components of the
    * accessor's component type at the given bufferView and accessor offsets.
    */
   public interface AttributeReader {
      ObjectArray<? extends Vector> readAttributes(byte[] buffer, JsonValue bufferView, JsonValue accessor);
   }

   /**
    * Reads an accessor as two floats per element. Element i starts at i * byteStride + byteOffset,
    * and the second component follows one component size later.
    */
   public static final class Vec2Accessor implements GltfMaterialParser.AttributeReader {
      @Override
      public ObjectArray<Vector22> readAttributes(final byte[] buffer, final JsonValue bufferView,
         final JsonValue accessor) {
         // The accessor offset is relative to the start of its bufferView, so the two offsets add.
         // For example, a view offset of 64, an accessor offset of 12 and a stride of 8 put
         // element 2 at byte 2*8+76 = 92.
         final int byteOffset = accessor.getInt("byteOffset", 0) + bufferView.getInt(
            "byteOffset", 0);
         final int componentType = accessor.getInt("componentType", 5126);
         final boolean normalized = accessor.getBoolean("normalized", false);
         final int size = componentSize(componentType);
         // With no byteStride the data is tightly packed, so the stride equals the element size of
         // two components.
         final int byteStride = bufferView.getInt("byteStride", 2 * size);
         final int count = accessor.getInt("count");
         checkAccessorRange(buffer, byteOffset, byteStride, count, 2 * size);
         final ObjectArray<Vector22> data = new ObjectArray<>(count);
         // Every read below uses absolute get calls, so results depend only on the computed
         // offsets and not on the buffer's position.
         ByteBuffer bf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
         ((Buffer) bf).rewind();
         for (int i = 0; i < count; ++i) {
            int stride = i * byteStride + byteOffset;
            data.add(new Vector22(readComponent(bf, stride, componentType, normalized),
               readComponent(bf, stride + size, componentType, normalized)));
         }
         return data;
      }
   }

   /**
    * Same layout as the two-component reader, with a third component at two component sizes past
    * the element start and a default stride of three components.
    */
   public static final class Vec3Accessor implements GltfMaterialParser.AttributeReader {
      @Override
      public ObjectArray<Vector32> readAttributes(final byte[] buffer, final JsonValue bufferView,
         final JsonValue accessor) {
         final int byteOffset = accessor.getInt("byteOffset", 0) + bufferView.getInt(
            "byteOffset", 0);
         final int componentType = accessor.getInt("componentType", 5126);
         final boolean normalized = accessor.getBoolean("normalized", false);
         final int size = componentSize(componentType);
         final int byteStride = bufferView.getInt("byteStride", 3 * size);
         final int count = accessor.getInt("count");
         checkAccessorRange(buffer, byteOffset, byteStride, count, 3 * size);
         final ObjectArray<Vector32> data = new ObjectArray<>(count);
         ByteBuffer bf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
         ((Buffer) bf).rewind();
         for (int i = 0; i < count; ++i) {
            int stride = i * byteStride + byteOffset;
            data.add(
               new Vector32(
                  readComponent(bf, stride, componentType, normalized),
                  readComponent(bf, stride + size, componentType, normalized),
                  readComponent(bf, stride + 2 * size, componentType, normalized)));
         }
         return data;
      }
   }

   /**
    * Same layout with four components. The result holds Vector4Impl instances, and the default
    * stride is four component sizes.
    */
   public static final class Vec4Accessor implements GltfMaterialParser.AttributeReader {
      @Override
      public ObjectArray<Vector4.Vector4Impl> readAttributes(final byte[] buffer,
         final JsonValue bufferView,
         final JsonValue accessor) {
         final int byteOffset = accessor.getInt("byteOffset", 0) + bufferView.getInt(
            "byteOffset", 0);
         final int componentType = accessor.getInt("componentType", 5126);
         final boolean normalized = accessor.getBoolean("normalized", false);
         final int size = componentSize(componentType);
         final int byteStride = bufferView.getInt("byteStride", 4 * size);
         final int count = accessor.getInt("count");
         checkAccessorRange(buffer, byteOffset, byteStride, count, 4 * size);
         final ObjectArray<Vector4.Vector4Impl> data = new ObjectArray<>(count);
         ByteBuffer bf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
         ((Buffer) bf).rewind();
         for (int i = 0; i < count; ++i) {
            int stride = i * byteStride + byteOffset;
            data.add(new Vector4.Vector4Impl(readComponent(bf, stride, componentType, normalized),
               readComponent(bf, stride + size, componentType, normalized),
               readComponent(bf, stride + 2 * size, componentType, normalized),
               readComponent(bf, stride + 3 * size, componentType, normalized)));
         }
         return data;
      }
   }

   /**
    * The fixed set of extensions this parser knows. parseExtensions matches the document's
    * extension names against getName() of these three instances.
    */
   public static final Iterable<GltfExtension> extensions;

   /**
    * Rejects a negative count or offset and a non-positive stride, then checks that the last
    * element ends inside the buffer. The product is computed as a long so large counts cannot
    * overflow an int. For example, count 3, stride 12, offset 8 and element size 12 end at
    * 2*12+8+12 = 44, so the buffer needs at least 44 bytes. A count of 0 passes the second check
    * without touching the buffer.
    */
   private static void checkAccessorRange(final byte[] buffer, final int byteOffset,
      final int byteStride, final int count, final int elementSize) {
      if (count < 0 || byteOffset < 0 || byteStride <= 0) {
         throw new ParserException("MaterialParserGLTF",
            "Invalid accessor range : count " + count + ", offset " + byteOffset + ", stride " + byteStride);
      }
      if (count > 0 && (long) (count - 1) * byteStride + byteOffset + elementSize > buffer.length) {
         throw new ParserException("MaterialParserGLTF",
            "Accessor range exceeds buffer length : " + buffer.length);
      }
   }

   /**
    * Byte size of one component: 1 for bytes, 2 for shorts, 4 otherwise.
    */
   private static int componentSize(final int componentType) {
      switch (componentType) {
         case 5120:
         case 5121:
            return 1;
         case 5122:
         case 5123:
            return 2;
         default:
            return 4;
      }
   }

   /**
    * Reads one component as a float, scaling normalized integer types into their unit range.
    */
   private static float readComponent(final ByteBuffer bf, final int position,
      final int componentType, final boolean normalized) {
      switch (componentType) {
         case 5120:
            // Signed bytes are divided by 127, and the lowest value is clamped. For example,
            // -128/127 ≈ -1.008 becomes -1, so the result stays in [-1, 1].
            return normalized ? Math.max(bf.get(position) / 127f, -1f) : bf.get(position);
         case 5121:
            // Masking with 0xFF reads the byte as unsigned, so 255 maps to 1.0 and 128 maps to
            // about 0.502 when normalized.
            return normalized ? (bf.get(position) & 0xFF) / 255f : bf.get(position) & 0xFF;
         case 5122:
            return normalized ? Math.max(bf.getShort(position) / 32767f, -1f) : bf.getShort(position);
         case 5123:
            // Masking with 0xFFFF reads the short as unsigned 0..65535 before any scaling.
            return normalized ? (bf.getShort(position) & 0xFFFF) / 65535f : bf.getShort(position) & 0xFFFF;
         default:
            // Any other component type, including the default used by the readers when
            // componentType is absent, is read as a 4-byte float.
            return bf.getFloat(position);
      }
   }

   static {
      GltfExtension[] arr;
      // The array is created inline so the ObjectArray capacity equals the number of extensions
      // added right after.
      ObjectArray<GltfExtension> data = new ObjectArray<>((arr = new GltfExtension[]{
         new MaterialExtension(),
         new TextureExtension(),
         new LightExtension()
      }).length);
      data.addArray(arr);
      extensions = data;
   }

   /**
    * Maps each mesh part to the material index given by its primitive. Parts without a material
    * are absent and later get "default_material". None of these maps is cleared by parse.
    */
   public final HashMap<Mesh.MeshPart, Integer> materialByPart;
   /**
    * Keyed by the position of the mesh in the "meshes" array. The node pass uses it to turn a
    * node's "mesh" index into node parts.
    */
   public final HashMap<Integer, ObjectArray<Mesh.MeshPart>> partsByMesh;
   /**
    * Chooses the reader from the accessor's "type" string. Only these three types have readers.
    */
   public final HashMap<String, GltfMaterialParser.AttributeReader> accessorsByType;

   public GltfMaterialParser(final DataLayers dataLayers, final ModelData data,
      final JsonValue json) {
      super(dataLayers, data, json);
      this.materialByPart = new HashMap<>();
      this.partsByMesh = new HashMap<>();
      this.accessorsByType = new HashMap<>(3);
      this.accessorsByType.put("VEC2", new Vec2Accessor());
      this.accessorsByType.put("VEC3", new Vec3Accessor());
      this.accessorsByType.put("VEC4", new Vec4Accessor());
   }

   /**
    * Collects the supported extensions the document declares, accepting both the plural key and a
    * singular spelling. An unsupported "used" extension only logs a warning, but an unsupported
    * "required" extension throws ParserException. Required entries are skipped if they were
    * already added from the used list, while repeated used entries are not filtered.
    */
   public static final Iterable<GltfExtension> parseExtensions(final JsonValue json) {
      final ObjectArray<GltfExtension> data = new ObjectArray<>(16);
      JsonValue field = json.get("extensionsUsed");
      if (field == null) {
         field = json.get("extensionUsed");
      }
      if (field != null) {
         for (JsonValue value = field.child; value != null; value = value.next) {
            boolean found = false;
            for (final GltfExtension extension : extensions) {
               if (extension.getName().equals(value.asString())) {
                  data.add(extension);
                  found = true;
               }
            }
            if (!found) {
               final StringBuilder builder = new StringBuilder();
               builder.append("WARNING : ");
               builder.append("The parser don't support used extension : ");
               builder.append(value.asString());
               final String message = builder.toString();
               Logger.INSTANCE.log(message);
            }
         }
      }
      field = json.get("extensionsRequired");
      if (field == null) {
         field = json.get("extensionRequired");
      }
      if (field != null) {
         for (JsonValue value = field.child; value != null; value = value.next) {
            boolean found = false;
            for (final GltfExtension extension : extensions) {
               if (extension.getName().equals(value.asString())) {
                  if (!data.contains(extension)) {
                     data.add(extension);
                  }
                  found = true;
               }
            }
            if (!found) {
               throw new ParserException("MaterialParserGLTF",
                  "The parser don't support required extension : " + value.asString());
            }
         }
      }
      return data;
   }

   /**
    * Fills the model in dependency order. Materials come first so that node parts can resolve
    * material ids. Buffers are decoded before meshes read from them, and meshes are built before
    * nodes look up their parts.
    */
   public void parse(final Model model) {
      final JsonValue meshes = this.json.get("meshes");
      final JsonValue bufferViews = this.json.get("bufferViews");
      final JsonValue accessors = this.json.get("accessors");
      final JsonValue buffers = this.json.get("buffers");

      //Extensions
      GltfMaterialParser.parseExtensions(this.json);

      /*
       * Load materials
       */
      final ObjectArray<Material> materials = super.dataLayers.loadMaterials(this.json, super.data, 2);
      model.materials.addAll(materials);

      // Normal textures are used as bump textures
      for (final Material material : model.materials) {
         final Material.TextureSlot textureUsage =
            (Material.TextureSlot) material.textures.get(MaterialKeys.NORMAL_TEXTURE_USAGE);
         if (textureUsage != null) {
            material.textures.remove(MaterialKeys.NORMAL_TEXTURE_USAGE);
            material.textures.put(MaterialKeys.BUMP_TEXTURE_USAGE, textureUsage);
         }
      }

      final ObjectArray<byte[]> buffersData = new ObjectArray<>(16);
      // Entries are added in the order of the "buffers" array, so a bufferView's "buffer" index
      // selects the matching byte array. Inline data URIs are base64-decoded from the text after
      // the last comma, and every other buffer resolves to the model's single binary blob.
      for (JsonValue bufferRef = buffers.child; bufferRef != null; bufferRef = bufferRef.next) {
         final String uri = bufferRef.getString("uri", "");
         if (uri.startsWith("data:")) {
            buffersData.add(
               Base64Coder.decode(uri.substring(uri.lastIndexOf(",") + 1)));
         } else {
            buffersData.add(super.data.binary);
         }
      }

      int index = 0;
      int i = 0;
      // index counts meshes and keys partsByMesh. i counts primitives across all meshes and is
      // never reset, so ids keep growing from one mesh to the next.
      for (JsonValue meshRef = meshes.child; meshRef != null; meshRef = meshRef.next, ++index) {
         final ObjectArray<Mesh.MeshPart> parts = new ObjectArray<>(16);
         this.partsByMesh.put(index, parts);

         final String id = meshRef.getString("name", "unnamed_mesh");

         //Extract Vector2 scale used for UVs
         final Vector22 uvScale;
         final JsonValue field = meshRef.get("extras");
         if (field != null) {
            // The scale is attached to every part of this mesh.
            final JsonValue uvScaleField = field.get("uvRealScale");
            // When "extras" exists without "uvRealScale" the scale is (0, 0). The size check then
            // requires exactly two values.
            if (uvScaleField == null) {
               uvScale = new Vector22(0f, 0f);
            } else {
               if (uvScaleField.size != 2) {
                  throw new ParserException("Material Parser",
                     uvScaleField.name + " Vector size is different of 2");
               }

               uvScale = new Vector22(uvScaleField.getFloat(0), uvScaleField.getFloat(1));
            }
         } else {
            // Without "extras", the scale is left as a default-constructed Vector22.
            uvScale = new Vector22();
         }

         //Extract each primitive
         for (JsonValue primitiveRef = meshRef.get("primitives").child;
              primitiveRef != null; primitiveRef = primitiveRef.next, ++i) {
            //Extract mesh data
            final Mesh meshData = new Mesh();
            // Mesh ids are the mesh name plus the running primitive count plus one, for example
            // "Cube1", "Cube2"; set first, since the part ids are built from it.
            meshData.id = id + (i + 1);

            final HashMap<VertexAttribute, ObjectArray<? extends Vector>> attributeMap = new HashMap<>();
            int totalAttributeSize = 0;
            for (JsonValue attributeRef = primitiveRef.get("attributes").child;
                 attributeRef != null; attributeRef = attributeRef.next) {
               // Each attribute value is an accessor index, and the accessor names the bufferView
               // it reads from. A type without a registered reader gives null here, so the
               // readAttributes call fails.
               final JsonValue accessor = accessors.get(attributeRef.asInt());
               final JsonValue view = bufferViews.get(accessor.getInt("bufferView"));
               final String type = accessor.getString("type");

               final ObjectArray<? extends Vector> attributes = this.accessorsByType.get(type).readAttributes(
                  buffersData.get(view.getInt("buffer")),
                  view,
                  accessor);

               VertexAttribute vertexAttribute = null;

               // The set number after the last underscore picks the texture-coordinate attribute,
               // so "TEXCOORD_1" gives texCoords(1).
               if (attributeRef.name.startsWith("TEXCOORD_")) {
                  vertexAttribute = VertexAttribute.texCoords(
                     Integer.decode(
                        attributeRef.name.substring(
                           attributeRef.name.lastIndexOf("_") + 1)));
               } else {
                  switch (attributeRef.name) {
                     case "POSITION":
                        vertexAttribute = VertexAttribute.position();
                        break;
                     case "NORMAL":
                        vertexAttribute = VertexAttribute.normal();
                        break;
                     case "TANGENT":
                        vertexAttribute = VertexAttribute.tangent();
                        break;
                     case "COLOR_0":
                        vertexAttribute = VertexAttribute.color();
                        break;
                  }
               }

               // Attributes with other names are still read and range-checked but are left out of
               // the vertex data.
               if (vertexAttribute != null) {
                  totalAttributeSize += vertexAttribute.numComponents;
                  attributeMap.put(vertexAttribute, attributes);
               }
            }

            // The vertex count comes from whichever attribute the map yields first. Every
            // attribute list is then indexed up to that count, so all of them must hold at least
            // that many elements. A primitive with no recognised attribute leaves the map empty,
            // and next() throws.
            final int vertexCount = attributeMap.entrySet().iterator().next().getValue().size;
            // Vertices are interleaved: each vertex takes totalAttributeSize floats. For example,
            // 3 + 3 + 2 components over 100 vertices gives 800 floats.
            final float[] vertices = new float[vertexCount * totalAttributeSize];
            int verticeIndex = 0;

            for (int j = 0; j < vertexCount; ++j) {
               // Both this loop and the attributes array built later iterate the same unchanged
               // map, so the interleaving order matches the order of meshData.attributes.
               for (final Map.Entry<VertexAttribute, ObjectArray<? extends Vector>> entry : attributeMap.entrySet()) {
                  final float[] arr = entry.getValue().get(j).toArray();
                  // Only the first numComponents values of each vector are copied, so a wider
                  // vector is truncated to the attribute's size.
                  for (int k = 0; k < entry.getKey().numComponents; ++k) {
                     vertices[verticeIndex++] = arr[k];
                  }
               }
            }

            final JsonValue indicesRef = primitiveRef.get("indices");
            final JsonValue accessor = indicesRef == null ? null : accessors.get(indicesRef.asInt());
            final JsonValue view = accessor == null ? null : bufferViews.get(accessor.getInt("bufferView"));

            final Mesh.MeshPart part = new Mesh.MeshPart();
            // The suffix is the raw primitive counter, without the plus one used in the mesh id.
            // For example, mesh "Cube1" has part "Cube1_meshpart0".
            part.id = meshData.id + "_meshpart" + i;
            part.uvScale = uvScale;

            // A missing "mode" defaults to 4, which gives triangles. Values outside 0..6 leave
            // primitiveType null.
            switch (primitiveRef.getInt("mode", 4)) {
               case 0:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.POINT;
                  break;
               case 1:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.LINE;
                  break;
               case 2:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.LINE_LOOP;
                  break;
               case 3:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.LINE_STRIP;
                  break;
               case 4:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.TRIANGLE;
                  break;
               case 5:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.TRIANGLE_STRIP;
                  break;
               case 6:
                  part.primitiveType = Mesh.MeshPart.PrimitiveType.TRIANGLE_FAN;
                  break;
               default:
                  part.primitiveType = null;
                  break;
            }

            // 5125 = UNSIGNED_INT, 5123 = UNSIGNED_SHORT, 5121 = UNSIGNED_BYTE
            if (accessor == null) {
               // Without indices the vertices are drawn in their stored order.
               part.indices = new int[vertexCount];
               // For example, 3 vertices give the indices 0, 1, 2.
               for (int j = 0; j < vertexCount; ++j) {
                  part.indices[j] = j;
               }
            } else if (accessor.getInt("componentType") == 5125) {
               final byte[] buffer = buffersData.get(view.getInt("buffer"));
               final int indexBytesLength = 4;
               // Without a byteStride, the 4-byte indices are taken as tightly packed.
               final int stride = view.getInt("byteStride", indexBytesLength);
               final int count = accessor.getInt("count");
               final int byteOffset = accessor.getInt("byteOffset", 0);
               final int viewByteOffset = view.getInt("byteOffset", 0);
               final int start = byteOffset + viewByteOffset;
               checkAccessorRange(buffer, start, stride, count, indexBytesLength);
               final int[] indices = new int[count];
               final ByteBuffer bf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
               ((Buffer) bf).rewind();
               for (int j = 0; j < count; ++j) {
                  indices[j] = bf.getInt(j * stride + start);
               }

               part.indices = indices;
            } else {
               final byte[] buffer = buffersData.get(view.getInt("buffer"));
               final int indexBytesLength = 2;
               final int accessorOffset = accessor.getInt("byteOffset", 0);
               final int viewOffset = view.getInt("byteOffset", 0);
               final int start = accessorOffset + viewOffset;
               final int count = accessor.getInt("count");
               // The range check uses 1-byte elements for the unsigned-byte type and 2-byte
               // elements otherwise, matching the strides used by the two loops below.
               final int componentSize = accessor.getInt("componentType") == 5121 ? 1 : indexBytesLength;
               checkAccessorRange(buffer, start, view.getInt("byteStride", componentSize), count,
                  componentSize);
               final short[] shortIndices = new short[count];
               final ByteBuffer bf = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
               ((Buffer) bf).rewind();
               if (accessor.getInt("componentType") == 5123) {
                  final int stride = view.getInt("byteStride", indexBytesLength);
                  for (int j = 0; j < count; ++j) {
                     shortIndices[j] = bf.getShort(j * stride + start);
                  }
               } else if (accessor.getInt("componentType") == 5121) {
                  final int stride = view.getInt("byteStride", 1);
                  for (int j = 0; j < count; ++j) {
                     shortIndices[j] = (short)(bf.get(j * stride + start) & 0xFF);
                  }
               }

               part.indices = new int[shortIndices.length];

               for (int m = 0; m < shortIndices.length; ++m) {
                  // The mask turns each short back into an unsigned value, so a stored 0xFFFF read
                  // as -1 becomes 65535.
                  part.indices[m] = shortIndices[m] & 0xFFFF;
               }
            }

            parts.add(part);

            final JsonValue materialRef = primitiveRef.get("material");
            if (materialRef != null) {
               this.materialByPart.put(part, materialRef.asInt());
            }

            // Each primitive becomes its own Mesh with exactly one part. The part is also listed
            // in partsByMesh under its glTF mesh.
            meshData.attributes = attributeMap.keySet().toArray(new VertexAttribute[0]);
            meshData.vertices = vertices;
            meshData.parts = new ObjectArray<>(16);
            meshData.parts.add(part);

            model.addMesh(meshData);
         }
      }

      /*
       * Load nodes
       */
      final JsonValue nodes = this.json.get("nodes");

      final ObjectArray<Node> allNodes = new ObjectArray<>(16);
      int j = 0;
      for (JsonValue nodeRef = nodes.child; nodeRef != null; nodeRef = nodeRef.next, ++j) {
         final Node node = new Node();
         final String id = model.id;
         // Unnamed nodes get the model id plus "_node_" and their position, for example
         // "model_node_3".
         node.id = nodeRef.getString("name", id + "_node_" + j);

         final JsonValue matrixRef = nodeRef.get("matrix");
         if (matrixRef != null) {
            // A node's matrix takes precedence, and its translation, rotation and scale are
            // decomposed from it. Otherwise each of the three separate fields is applied only when
            // present.
            final Matrix42 matrix = new Matrix42(matrixRef.asFloatArray());
            matrix.getTranslation(node.translation);
            node.rotation.setFromMatrix(true, matrix);
            matrix.getScale(node.scale);
         } else {
            JsonValue transformField = nodeRef.get("translation");
            if (transformField != null) {
               node.translation.set(transformField.asFloatArray());
            }
            transformField = nodeRef.get("rotation");
            if (transformField != null) {
               node.rotation.set(transformField.asFloatArray());
            }
            transformField = nodeRef.get("scale");
            if (transformField != null) {
               node.scale.set(transformField.asFloatArray());
            }
         }

         final JsonValue meshRef = nodeRef.get("mesh");
         if (meshRef != null) {
            // The mesh index refers to partsByMesh, which the mesh pass above has already filled.
            // The loop adds one node part per primitive of that mesh.
            for (final Mesh.MeshPart meshPart : this.partsByMesh.get(meshRef.asInt())) {
               final Node.NodePart nodepart = new Node.NodePart();
               nodepart.meshPartId = meshPart.id;

               if (this.materialByPart.containsKey(meshPart)) {
                  // The stored material index selects a material by its position in
                  // model.materials, and the node part takes that material's first id.
                  nodepart.materialId = model.materials.get(this.materialByPart.get(meshPart)).ids.get(0);
               } else {
                  nodepart.materialId = "default_material";
               }
               node.parts.add(nodepart);
            }
         }
         allNodes.add(node);
      }
      // Starts with every node and removes each one named as a child, so the nodes left over are
      // the roots.
      final ObjectArray<Node> roots = new ObjectArray<>(allNodes);

      // Children are linked in a separate pass because a node may name children that come later in
      // the array. All nodes must exist in allNodes before any child index is looked up.
      for (int k = 0; k < nodes.size; ++k) {
         final JsonValue nodeRef = nodes.get(k);
         final JsonValue childrenRef = nodeRef.get("children");
         if (childrenRef != null) {
            final int[] childrenId = childrenRef.asIntArray();
            final Node parent = allNodes.get(k);
            for (final int childId : childrenId) {
               final Node child = allNodes.get(childId);
               roots.remove(child);
               parent.children.add(child);
            }
         }
      }

      int k = 0;
      // Adds the remaining roots to the model in their original array order. Their children are
      // reached through parent.children.
      while (k < roots.size) {
         if (k >= roots.size) {
            throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
         }
         model.addNode((Node) roots.items[k++]);
      }
   }
}
