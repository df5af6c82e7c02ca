/*
 * A plain holder for one set of body measurements. All fields are public and can be changed, and
 * there is no validation, so any value, including negative or NaN, is stored as given.
 */
package com.example.xs_flutter_lib.calrania;

public class HealthData {
  public double bodyWeight;
  public double bmi;
  public double bodyFat;
  public double bodyFatRate;
  public double muscleMass;
  public double basalMetabolism;
  public double moisture;
  public double moistureRate;
  public double visceralFatLevel;
  public double boneSalt;
  public double proteinRate;
  public int bodyAge;
  public double bodyScore;
  public double skeletalMuscleMass;
  public double impedance;

  /**
   * Only the weight is set here; every other field keeps Java's default of zero, so zero cannot be
   * told apart from a value that was never set.
   */
  public HealthData(double bodyWeight) {
    this.bodyWeight = bodyWeight;
  }

  /**
   * Each argument goes, in declared order, to the field of the same name. bodyAge is the only int
   * among them, so swapping two of the double arguments still compiles.
   */
  public HealthData(double bodyWeight, double bmi, double bodyFat, double bodyFatRate, double muscleMass, double basalMetabolism, double moisture, double moistureRate, double visceralFatLevel, double boneSalt, double proteinRate, int bodyAge, double bodyScore, double skeletalMuscleMass, double impedance) {
    this.bodyWeight = bodyWeight;
    this.bmi = bmi;
    this.bodyFat = bodyFat;
    this.bodyFatRate = bodyFatRate;
    this.muscleMass = muscleMass;
    this.basalMetabolism = basalMetabolism;
    this.moisture = moisture;
    this.moistureRate = moistureRate;
    this.visceralFatLevel = visceralFatLevel;
    this.boneSalt = boneSalt;
    this.proteinRate = proteinRate;
    this.bodyAge = bodyAge;
    this.bodyScore = bodyScore;
    this.skeletalMuscleMass = skeletalMuscleMass;
    this.impedance = impedance;
  }

  @Override
  public String toString() {
    return "HealthData{" +
      "bodyWeight=" + bodyWeight +
      ", bmi=" + bmi +
      ", bodyFat=" + bodyFat +
      ", bodyFatRate=" + bodyFatRate +
      ", muscleMass=" + muscleMass +
      ", basalMetabolism=" + basalMetabolism +
      ", moisture=" + moisture +
      ", moistureRate=" + moistureRate +
      ", visceralFatLevel=" + visceralFatLevel +
      ", boneSalt=" + boneSalt +
      ", proteinRate=" + proteinRate +
      ", bodyAge=" + bodyAge +
      ", bodyScore=" + bodyScore +
      ", skeletalMuscleMass=" + skeletalMuscleMass +
      ", impedance=" + impedance +
      '}';
  }
}
