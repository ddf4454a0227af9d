/*
 * Maps one row of the datosvarios table: a described setting with a type, a group, an order and a
 * state. The type, group and state columns hold plain integers, and their getters and setters
 * convert them to and from TipoDatos, TipoGrupo and TipoEstado values through getEnum and
 * getValue. A non-persisted key is rebuilt from the description on every read. Identity for equals
 * and hashCode rests only on the generated id.
 */
package brimevel.ent;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.regex.Pattern;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.TipoEstado;

import brimevel.enu.TipoDatos;
import brimevel.enu.TipoGrupo;

/**
 *
 * Entidad para los Datos Generales
 *
 */
@Entity
@Table(name = "datosvarios")
@XmlRootElement
@NamedQueries({
    // findByIddato expects the named parameter iddato; findAll returns rows in no stated order.
    @NamedQuery(name = "DatosVarios.findAll", query = "SELECT d FROM DatosVarios d"),
    @NamedQuery(name = "DatosVarios.findByIddato", query = "SELECT d FROM DatosVarios d WHERE d.iddato = :iddato")})
public class DatosVarios implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, so it stays null on new instances until
    // they are persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false )
    @Column(name = "iddato", nullable = false)
    private Integer iddato;
    @NotNull(message = "Debe especificar una Descripción")
    @Basic(optional = false)
    @DisplayName(displayName = "Descripción", edit = true )
    @Column(name = "descripcion", nullable = false, length = 50)
    private String descripcion;
    // Stored as the integer code of a TipoDatos value, not as the enum itself.
    @NotNull(message = "Debe seleccionar un Tipo de Dato" )
    @Basic(optional = false)
    @DisplayName(displayName = "Tipo", edit = true )
    @DisplayEnum(enumClass = TipoDatos.class)
    @Column(name = "tipo", nullable = false)
    private Integer tipo;
    @NotNull(message = "Debe asignar un Grupo" )
    @Basic(optional = false)
    @DisplayName(displayName = "Grupo", edit = true )
    @DisplayEnum(enumClass = TipoGrupo.class)
    @Column(name = "grupo", nullable = false)
    private Integer grupo;
    @NotNull(message = "Debe especificar el Orden")
    @Basic(optional = false)
    @DisplayName(displayName = "Orden", edit = true )
    @Column(name = "orden", nullable = false)
    private Short orden;
    // Unlike the other required columns it carries no NotNull validation message; getEstado
    // handles a null value.
    @Basic(optional = false)
    @DisplayName(displayName = "Estado", edit = true )
    @DisplayEnum(enumClass = TipoEstado.class)
    @Column(name = "estado", nullable = false)
    private Integer estado;

    // Never persisted; getKey overwrites it on each call.
    @Transient
    @DisplayName(displayName = "Parametro", edit = false )
    private String key;
    
    public Integer getIddato() {
        return iddato;
    }

    public void setIddato(Integer iddato) {
        this.iddato = iddato;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    // Strips accents and other non-ASCII characters, replaces spaces with underscores and
    // upper-cases the result, e.g. "Año Nuevo" becomes "Ano Nuevo", then "Ano_Nuevo", then
    // "ANO_NUEVO". Only the space character is replaced, not tabs or other whitespace. With no
    // description it returns null and leaves key unchanged.
    public String getKey() {
        if(this.descripcion != null){
            key = removeAscii(this.descripcion);
            key=key.replace(" ", "_").toUpperCase();
            return key;
        }
        return null;
    }
    
    public TipoDatos getTipo() {
        return TipoDatos.getEnum(tipo);
    }

    // Stores tipo.getValue(), so a null argument throws NullPointerException; the same holds for
    // setTipoGrupo and setEstado.
    public void setTipo(TipoDatos tipo) {
        this.tipo = tipo.getValue();
    }

    public TipoGrupo getTipoGrupo() {
        return TipoGrupo.getEnum(grupo);
    }

    public void setTipoGrupo(TipoGrupo tipo) {
        this.grupo = tipo.getValue();
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }
    
    // Returns null for an unset state instead of passing null to getEnum, as getTipo and
    // getTipoGrupo do.
    public TipoEstado getEstado() {
        if(estado!=null)
            return TipoEstado.getEnum(estado);
        
        return null;
    }

    public void setEstado(TipoEstado estado) {
        this.estado = estado.getValue();
    }
    
    // Depends only on iddato, giving 0 before the row has an id, which keeps it consistent with
    // equals.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (iddato != null ? iddato.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DatosVarios)) {
            return false;
        }
        DatosVarios other = (DatosVarios) object;
        if ((this.iddato == null && other.iddato != null) || (this.iddato != null && !this.iddato.equals(other.iddato))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.descripcion;
    }
    
    // NFD decomposition splits accented letters into a base letter plus combining marks, and the
    // non-ASCII pattern then deletes those marks; characters with no ASCII base are dropped
    // entirely.
    private String removeAscii(String input){
        String nrml = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\P{ASCII}");
        return pattern.matcher(nrml).replaceAll("");
    }
}
