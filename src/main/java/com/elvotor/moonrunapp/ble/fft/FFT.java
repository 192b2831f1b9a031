/*
 * Computes an in-place, unscaled forward Fourier transform of a fixed power-of-two length by the
 * iterative radix-2 method. The constructor rejects other lengths and fills sine and cosine tables
 * of n/2 entries once. fft reorders x (real) and y (imaginary) into bit-reversed order, then runs
 * log2(n) butterfly stages over them.
 */
package com.elvotor.moonrunapp.ble.fft;

public class FFT {

    int n, m;
    // Lookup tables. Only need to recompute when size of FFT changes.
    double[] cos;
    double[] sin;

    public FFT(int n) {
        this.n = n;
        this.m = (int)(Math.log(n) / Math.log(2));
        // Make sure n is a power of 2
        if(n != (1<<m))
            throw new RuntimeException("FFT length must be power of 2");
        // precompute tables
        cos = new double[n/2];
        sin = new double[n/2];

        for(int i=0; i<n/2; i++) {
            cos[i] = Math.cos(-2*Math.PI*i/n);
            sin[i] = Math.sin(-2*Math.PI*i/n);
        }
    }

    public void fft(double[] x, double[] y) {
        int i, j, k, n1, n2, a;
        double c, s, t1, t2;
        // Bit-reverse
        j = 0;
        n2 = n/2;
        // j tracks the bit-reversed value of i; for n = 8 this swaps elements 1 and 4, then 3 and
        // 6, and nothing else.
        for (i=1; i < n - 1; i++) {
            n1 = n2;
            while ( j >= n1 ) {
                j = j - n1;
                n1 = n1/2;
            }
            j = j + n1;

            if (i < j) {
                t1 = x[i];
                x[i] = x[j];
                x[j] = t1;
                t1 = y[i];
                y[i] = y[j];
                y[j] = t1;
            }
        }
        // FFT
        n1 = 0;
        n2 = 1;
        for (i=0; i < m; i++) {
            n1 = n2;
            n2 = n2 + n2;
            a = 0;

            for (j=0; j < n1; j++) {
                c = cos[a];
                s = sin[a];
                // The twiddle index advances by n divided by the current span n2, e.g. 4, then 2,
                // then 1 over the three stages of n = 8.
                a +=  1 << (m-i-1);
                for (k=j; k < n; k=k+n2) {
                    t1 = c*x[k+n1] - s*y[k+n1];
                    t2 = s*x[k+n1] + c*y[k+n1];
                    x[k+n1] = x[k] - t1;
                    y[k+n1] = y[k] - t2;
                    x[k] = x[k] + t1;
                    y[k] = y[k] + t2;
                }
            }
        }
    }
}
