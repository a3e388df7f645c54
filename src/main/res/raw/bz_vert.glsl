uniform mat4 u_MVPMatrix;
uniform vec4 u_BzData;
uniform vec4 u_BzDataCtrl;
uniform float u_Amp;
attribute float a_TData;

// a_TData is the curve parameter t in [0, 1]; a negative value puts the vertex on the base line.
// u_BzData holds the start (xy) and end (zw) points, u_BzDataCtrl the two control points.
void main() {
    float t = clamp(abs(a_TData), 0.0, 1.0);
    float s = 1.0 - t;
    vec2 p = s * s * s * u_BzData.xy + 3.0 * s * s * t * u_BzDataCtrl.xy
           + 3.0 * s * t * t * u_BzDataCtrl.zw + t * t * t * u_BzData.zw;
    if (a_TData < 0.0) {
        p.y = 0.0;
    }
    p.y = p.y * u_Amp;
    gl_Position = u_MVPMatrix * vec4(p, 0.0, 1.0);
}
